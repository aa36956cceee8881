/*
 * Builds a member card in code: an avatar with a change-photo badge, a block of name, edit label
 * and login-type text to its right, and a summary strip along the bottom. initViews must run its
 * builders in order, because later views anchor to ids or are added into containers that earlier
 * builders create. bind sets the summary every time. It sets the avatar, name, login type and edit
 * click handler only when AppUtils.isLoggedIn() is true; otherwise clear() wipes them. release()
 * drops the avatar, name and summary views, and the methods that use them must not be called
 * afterwards.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.navigation.Navigator;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.enum_package.LoginType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class MemberCardView
  extends RelativeLayout
{
  /**
   * Avatar edge in dp, read by the container, the icon view and the image request. Because it is
   * public static, a change affects every card built or bound afterwards.
   */
  public static int imageSize = 62;
  private RelativeLayout imageContainer;
  private ZalrirexLoadImageView userIcon;
  private ZalrirexImageView changePhotoIcon;
  private RelativeLayout infoContainer;
  private ZalrirexTextView nameText;
  private ZalrirexTextView editText;
  private ZalrirexTextView loginTypeText;
  private ZalrirexTextView summaryText;

  public MemberCardView(Context context)
  {
    super(context);
    initViews();
  }

  private void initViews()
  {
    applyBackground();
    // imageContainer must exist before the avatar and badge are added into it and before
    // infoContainer reads its id. nameText must come before the edit and login-type texts that
    // anchor to it. The badge is added after the avatar so it draws on top.
    addImageContainer();
    addUserIcon();
    addChangePhotoIcon();
    addInfoContainer();
    addNameText();
    addEditText();
    addLoginTypeText();
    addSummaryText();
  }

  private void addChangePhotoIcon()
  {
    changePhotoIcon = new ZalrirexImageView(getContext());
    changePhotoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    changePhotoIcon.setBackgroundResource(R.drawable.ic_changephoto);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(19.0F), AppUtils.dpToPx(19.0F));
    // The 19dp badge overlays the bottom-right corner of the 62dp avatar.
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    changePhotoIcon.setLayoutParams(params);
    imageContainer.addView(changePhotoIcon);
  }

  private void addInfoContainer()
  {
    infoContainer = new RelativeLayout(getContext());
    infoContainer.setId(View.generateViewId());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Uses the same -25dp top margin and vertical centring as imageContainer, so the text block
    // and the avatar share one vertical placement.
    params.setMargins(0, -AppUtils.dpToPx(25.0F), 0, 0);
    params.addRule(RelativeLayout.RIGHT_OF, imageContainer.getId());
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    infoContainer.setLayoutParams(params);
    addView(infoContainer);
  }

  private void addEditText()
  {
    editText = new ZalrirexTextView(getContext());
    editText.setId(View.generateViewId());
    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    editText.setGravity(Gravity.BOTTOM);
    editText.setTextColor(AppUtils.getColor(R.color.white));
    editText.setMaxLines(1);
    editText.setEllipsize(TextUtils.TruncateAt.END);
    // The localised word is wrapped in full-width bracket characters.
    editText.setText("〔 " + AppUtils.getString(R.string.edit) + " 〕");
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
    // Together with bottom gravity, the smaller edit label rests on the bottom edge of the larger
    // name.
    params.addRule(RelativeLayout.ALIGN_BOTTOM, nameText.getId());
    params.setMargins(AppUtils.dpToPx(3.0F), 0, 0, 0);
    editText.setLayoutParams(params);
    infoContainer.addView(editText);
  }

  private void addImageContainer()
  {
    imageContainer = new RelativeLayout(getContext());
    imageContainer.setId(View.generateViewId());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(imageSize), AppUtils.dpToPx(imageSize));
    // The left edge sits one side margin in, the same inset summaryText uses as padding, so the
    // avatar and the summary text line up.
    params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), -AppUtils.dpToPx(25.0F), 0, 0);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    imageContainer.setLayoutParams(params);
    addView(imageContainer);
  }

  private void addLoginTypeText()
  {
    loginTypeText = new ZalrirexTextView(getContext());
    loginTypeText.setId(View.generateViewId());
    loginTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    loginTypeText.setGravity(Gravity.CENTER_VERTICAL);
    loginTypeText.setTextColor(AppUtils.getColor(R.color.translucent_light_white));
    loginTypeText.setMaxLines(1);
    loginTypeText.setEllipsize(TextUtils.TruncateAt.END);
    // The 20dp left padding matches nameText, so the login type starts under the name's first
    // glyph.
    loginTypeText.setPadding(AppUtils.dpToPx(20.0F), 0, 0, 0);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, AppUtils.dpToPx(2.0F), 0, 0);
    params.addRule(RelativeLayout.BELOW, nameText.getId());
    loginTypeText.setLayoutParams(params);
    infoContainer.addView(loginTypeText);
  }

  private void addUserIcon()
  {
    userIcon = new ZalrirexLoadImageView(getContext());
    userIcon.setId(View.generateViewId());
    userIcon.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils.dpToPx(imageSize), AppUtils.dpToPx(imageSize)));
    imageContainer.addView(userIcon);
  }

  private void addNameText()
  {
    nameText = new ZalrirexTextView(getContext());
    nameText.setId(View.generateViewId());
    nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large));
    nameText.setGravity(Gravity.CENTER_VERTICAL);
    nameText.setTextColor(AppUtils.getColor(R.color.white));
    nameText.setMaxLines(1);
    nameText.setEllipsize(TextUtils.TruncateAt.END);
    nameText.setPadding(AppUtils.dpToPx(20.0F), 0, 0, 0);
    nameText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    infoContainer.addView(nameText);
  }

  private void applyBackground()
  {
    setBackgroundColor(AppUtils.getColor(R.color.zalrirex_brown));
  }

  private void addSummaryText()
  {
    summaryText = new ZalrirexTextView(getContext());
    summaryText.setId(View.generateViewId());
    summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    summaryText.setGravity(Gravity.CENTER_VERTICAL);
    summaryText.setTextColor(AppUtils.getColor(R.color.translucent_light_white));
    summaryText.setMaxLines(1);
    summaryText.setEllipsize(TextUtils.TruncateAt.END);
    summaryText.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
    summaryText.setBackgroundColor(AppUtils.getColor(R.color.translucent_black));
    // Full width and 25dp high, pinned to the bottom of the card.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(25.0F));
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    summaryText.setLayoutParams(params);
    addView(summaryText);
  }

  // Falls back to the given flag when the stored certificate has no login type
  private void setLoginType(boolean facebookLogin)
  {
    // A recognised stored type takes priority: Email, Phone and FaceBook each set their label and
    // return. Any other non-null type returns with the text unchanged and skips the flag. The flag
    // is consulted only when the certificate or its type is null: true gives the Facebook label,
    // false the email label.
    CertificateItem certificateItem = AppUtils.getCertificateItem();
    if (certificateItem != null)
    {
      LoginType loginType = certificateItem.type;
      if (loginType != null)
      {
        switch (loginType)
        {
        case Email:
          loginTypeText.setText(AppUtils.getString(R.string.email_account));
          return;
        case Phone:
          loginTypeText.setText(AppUtils.getString(R.string.phone_account));
          return;
        case FaceBook:
          loginTypeText.setText(AppUtils.getString(R.string.fb_account));
          return;
        default:
          return;
        }
      }
    }
    if (facebookLogin)
    {
      loginTypeText.setText(AppUtils.getString(R.string.fb_account));
      return;
    }
    loginTypeText.setText(AppUtils.getString(R.string.email_account));
  }

  public void clear()
  {
    // Keeps summaryText, which bind has already set. The edit label and any click listener stay as
    // they were.
    userIcon.clearImage();
    nameText.setText("");
    loginTypeText.setText("");
  }

  public void release()
  {
    // Each field is null-checked, so a second release does no harm. loginTypeText, editText and
    // the containers are only detached by removeAllViews, not nulled.
    if (userIcon != null)
    {
      userIcon.release();
      userIcon = null;
    }
    if (nameText != null)
    {
      nameText.setText(null);
      nameText = null;
    }
    if (summaryText != null)
    {
      summaryText.setText(null);
      summaryText = null;
    }
    removeAllViews();
  }

  public void bind(String iconUrl, String name, String summary, boolean facebookLogin)
  {
    // Any exception while binding is caught and dropped, so a failure partway leaves earlier
    // fields set and later ones untouched.
    try
    {
      // Set before the login check, so logged-out cards still show the summary.
      summaryText.setText(summary);
      if (!AppUtils.isLoggedIn())
      {
        // No click listener is attached on this path; a listener set by an earlier logged-in bind
        // stays on infoContainer.
        clear();
        return;
      }
      setUserIcon(iconUrl);
      nameText.setText(name);
      // Each bind installs a new listener that captures this call's facebookLogin.
      infoContainer.setOnClickListener(new MemberModifyClickListener(facebookLogin));
      setLoginType(facebookLogin);
      return;
    }
    catch (Exception exception)
    {
    }
  }

  public void cancelImageLoad()
  {
    // Delegates to the avatar's resetTag. userIcon is null after release, so this must not be
    // called then.
    userIcon.resetTag();
  }

  public void setMemberImageViewOnClickListener(View.OnClickListener listener)
  {
    // The avatar and the badge share one listener, so tapping either triggers it. This requires
    // that release has not run.
    userIcon.setOnClickListener(listener);
    changePhotoIcon.setOnClickListener(listener);
  }

  public void setUserIcon(String iconUrl)
  {
    // Passes the URL with R.drawable.ic_personal and the 62dp avatar size in pixels as width and
    // height.
    this.userIcon.setImageUri(iconUrl, R.drawable.ic_personal, AppUtils.dpToPx(imageSize), AppUtils.dpToPx(imageSize));
  }

  private class MemberModifyClickListener
    implements View.OnClickListener
  {
    private boolean facebookLogin;

    public MemberModifyClickListener(boolean facebookLogin)
    {
      this.facebookLogin = facebookLogin;
    }

    public void onClick(View view)
    {
      // The boolean is turned into the text "true" or "false" for the opened page.
      new Navigator().openPageWithText(MemberCardView.this.getContext(), PageType.MEMBER_MODIFY, this.facebookLogin + "");
    }
  }
}
