/*
 * Holds login credentials and member details: tokens, login type, notification id, avatar URL,
 * member id, and manager and blacklist flags.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.LoginType;

/**
 * 驗證的記憶體變數
 */
public class CertificateItem {
    public String accessToken="";
    public String refreshToken="";
    public LoginType type;
    public String notificationId="";
    public String headImgUrl="";
    public int memberId=0;
    public boolean isManager;

    public boolean isBlacklist;
}
