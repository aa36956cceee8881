/*
 * Carries the arguments one screen passes to another as a single Parcelable. Public fields hold
 * the target page, domain objects such as product, category, order, consignee and return-order
 * data, and a set of generic counters, strings and flags whose meaning is set by the screens that
 * use them. writeToParcel and the Parcel constructor are a pair that must stay in lockstep: the
 * parcel stores no field names, so each value is read back only by its position. Android uses
 * CREATOR to rebuild an instance from that stream.
 */
package tw.com.zalrirex.shopping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.CategoryModel;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderResult;
import tw.com.zalrirex.shopping.api.model.ForgetPasswordDto;
import tw.com.zalrirex.shopping.api.model.InvoiceUserInfo;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.api.model.ProductListItem;
import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.SearchAll;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.TargetType;
import tw.com.zalrirex.shopping.event_interface.IProductTitle;

public class IntentModel implements Parcelable {
    /**
     * Kept private behind a getter and setter, unlike the other fields. Because writeToParcel
     * passes it to writeParcelable, IProductTitle has to be a Parcelable type for this class to
     * compile.
     */
    private IProductTitle productTitle;
    /**
     * Defaults to HOME only for a new model. It is parcelled as an enum ordinal, so a page set to
     * null comes back as null, not HOME.
     */
    public PageType page = PageType.HOME;
    public InvoiceUserInfo invoiceUserInfo;
    public MemberBankAccounts bankAccounts;
    public MagazineModel magazine;
    /**
     * category, productList and product start non-null so callers can set their inner fields
     * directly. After unparcelling, they are null if the sender had set them to null.
     */
    public CategoryModel category = new CategoryModel();
    public ProductListItem productList = new ProductListItem();
    public LoginVerifyTypeEnum loginVerifyType;
    public ProductItem product = new ProductItem();
    public ConsigneeItem consignee; //收貨人
    public StoreConsigneeItem storeConsignee; //超商取貨人
    public SearchAll searchAll;
    public OrderItem order; // 訂單
    public CSQATemplateItem csqaTemplate;
    /**
     * Written with writeTypedList and rebuilt through CSQATemplateItem.CREATOR rather than through
     * a class loader.
     */
    public ArrayList<CSQATemplateItem> csqaTemplates = new ArrayList<>();
    public CreateReturnOrder returnOrder;
    public CreateReturnOrderResult returnOrderResult;
    public VerifySmsCodeDto smsVerification;
    public ResetPasswordVerify resetPasswordVerify;
    public ForgetPasswordDto forgetPassword;

    public int countZ = 0;
    public int countA = 0;
    public int countB = 0;
    public String textC;
    public String textD;
    public String textE;
    public String textF;
    public String textG;
    public String textH;
    public String textI;
    public String textJ;
    public String textK;
    public boolean flagL = false;
    public boolean flagM = false;
    public boolean flagN = false;
    public boolean flagO = false;
    public boolean flagP = false;
    public boolean flagQ = false;
    public boolean flagR = false;
    /**
     * flagS and flagT are the only flags that start true, so a caller that wants them off must
     * clear them explicitly.
     */
    public boolean flagS = true;
    public boolean flagT = true;
    public boolean flagU = false;
    public boolean flagV = false;
    public boolean flagW = false;
    public int index;
    public ArrayList<String> tags = new ArrayList<>();
    public boolean flagZ = false;
    public TargetType shippingType;
    public String text = "";

    public MemberConsignees memberConsignees;

    /**
     * Opens the page even when the caller is a page of the same class (see Navigator.launch).
     */
    public boolean forceOpen = false;
    /**
     * When set, closing the page opens the home screen (ZalrirexApplication.finishActivity).
     */
    public boolean skipHomeRedirect = false;

    /**
     * Needs the category object and all three of its levels. For example, with mainCategory and
     * subCategory set but itemCategory null, the result is false. The null check on category
     * matters because unparcelling can leave it null.
     */
    public boolean hasCompleteCategory() {
        return category != null && category.mainCategory != null && category.subCategory != null && category.itemCategory != null;
    }

    @Override
    public int describeContents() {
        // Zero tells Android that writeToParcel writes no file descriptors.
        return 0;
    }

    public IProductTitle getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(IProductTitle productTitle) {
        this.productTitle = productTitle;
    }

    /**
     * The write order is the wire format, and each value must be read at the same position in
     * IntentModel(Parcel). New fields must go in at matching points in both methods. Note that
     * magazine is written after forgetPassword, not in declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.productTitle, flags);
        // Enums are stored as their ordinal, with -1 marking null. Reordering or inserting
        // constants in PageType, LoginVerifyTypeEnum or TargetType changes which constant a stored
        // ordinal maps to.
        dest.writeInt(this.page == null ? -1 : this.page.ordinal());
        dest.writeParcelable(this.invoiceUserInfo, flags);
        dest.writeParcelable(this.bankAccounts, flags);
        dest.writeParcelable(this.category, flags);
        dest.writeParcelable(this.productList, flags);
        dest.writeInt(this.loginVerifyType == null ? -1 : this.loginVerifyType.ordinal());
        dest.writeParcelable(this.product, flags);
        dest.writeParcelable(this.consignee, flags);
        dest.writeParcelable(this.storeConsignee, flags);
        dest.writeParcelable(this.searchAll, flags);
        dest.writeParcelable(this.order, flags);
        dest.writeParcelable(this.csqaTemplate, flags);
        dest.writeTypedList(this.csqaTemplates);
        dest.writeParcelable(this.returnOrder, flags);
        dest.writeParcelable(this.returnOrderResult, flags);
        dest.writeParcelable(this.smsVerification, flags);
        dest.writeParcelable(this.resetPasswordVerify, flags);
        dest.writeParcelable(this.forgetPassword, flags);
        dest.writeParcelable(this.magazine, flags);
        dest.writeInt(this.countZ);
        dest.writeInt(this.countA);
        dest.writeInt(this.countB);
        dest.writeString(this.textC);
        dest.writeString(this.textD);
        dest.writeString(this.textE);
        dest.writeString(this.textF);
        dest.writeString(this.textG);
        dest.writeString(this.textH);
        dest.writeString(this.textI);
        dest.writeString(this.textJ);
        dest.writeString(this.textK);
        // Each boolean takes one byte, 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte(this.flagL ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagM ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagN ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagO ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagP ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagQ ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagR ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagS ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagT ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagU ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagV ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flagW ? (byte) 1 : (byte) 0);
        dest.writeInt(this.index);
        // Written with writeStringList and rebuilt by createStringArrayList as a new ArrayList.
        dest.writeStringList(this.tags);
        dest.writeByte(this.flagZ ? (byte) 1 : (byte) 0);
        dest.writeInt(this.shippingType == null ? -1 : this.shippingType.ordinal());
        dest.writeParcelable(this.memberConsignees, flags);
        dest.writeByte(this.forceOpen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.skipHomeRedirect ? (byte) 1 : (byte) 0);
    }

    /**
     * Keeps the field initializers: page is HOME, category, productList, product and both lists
     * are non-null, and flagS and flagT are true.
     */
    public IntentModel() {
    }

    /**
     * Mirrors writeToParcel value by value. Reading in any other order shifts every later value
     * onto the wrong field, giving wrong data or a runtime exception.
     */
    protected IntentModel(Parcel in) {
        // Each nested object is read with its own class's loader, so the class named in the parcel
        // can be found when the object is rebuilt.
        this.productTitle = in.readParcelable(IProductTitle.class.getClassLoader());
        int tmpPage = in.readInt();
        // -1 restores null, and any other value indexes values(). An ordinal past the end of the
        // enum throws ArrayIndexOutOfBoundsException.
        this.page = tmpPage == -1 ? null : PageType.values()[tmpPage];
        this.invoiceUserInfo = in.readParcelable(InvoiceUserInfo.class.getClassLoader());
        this.bankAccounts = in.readParcelable(MemberBankAccounts.class.getClassLoader());
        this.category = in.readParcelable(CategoryModel.class.getClassLoader());
        this.productList = in.readParcelable(ProductListItem.class.getClassLoader());
        int tmpLoginVerifyType = in.readInt();
        this.loginVerifyType = tmpLoginVerifyType == -1 ? null : LoginVerifyTypeEnum.values()[tmpLoginVerifyType];
        this.product = in.readParcelable(ProductItem.class.getClassLoader());
        this.consignee = in.readParcelable(ConsigneeItem.class.getClassLoader());
        this.storeConsignee = in.readParcelable(StoreConsigneeItem.class.getClassLoader());
        this.searchAll = in.readParcelable(SearchAll.class.getClassLoader());
        this.order = in.readParcelable(OrderItem.class.getClassLoader());
        this.csqaTemplate = in.readParcelable(CSQATemplateItem.class.getClassLoader());
        // Counterpart of writeTypedList: the list is rebuilt item by item through the item's
        // CREATOR.
        this.csqaTemplates = in.createTypedArrayList(CSQATemplateItem.CREATOR);
        this.returnOrder = in.readParcelable(CreateReturnOrder.class.getClassLoader());
        this.returnOrderResult = in.readParcelable(CreateReturnOrderResult.class.getClassLoader());
        this.smsVerification = in.readParcelable(VerifySmsCodeDto.class.getClassLoader());
        this.resetPasswordVerify = in.readParcelable(ResetPasswordVerify.class.getClassLoader());
        this.forgetPassword = in.readParcelable(ForgetPasswordDto.class.getClassLoader());
        this.magazine = in.readParcelable(MagazineModel.class.getClassLoader());
        this.countZ = in.readInt();
        this.countA = in.readInt();
        this.countB = in.readInt();
        this.textC = in.readString();
        this.textD = in.readString();
        this.textE = in.readString();
        this.textF = in.readString();
        this.textG = in.readString();
        this.textH = in.readString();
        this.textI = in.readString();
        this.textJ = in.readString();
        this.textK = in.readString();
        this.flagL = in.readByte() != 0;
        this.flagM = in.readByte() != 0;
        this.flagN = in.readByte() != 0;
        this.flagO = in.readByte() != 0;
        this.flagP = in.readByte() != 0;
        this.flagQ = in.readByte() != 0;
        this.flagR = in.readByte() != 0;
        this.flagS = in.readByte() != 0;
        this.flagT = in.readByte() != 0;
        this.flagU = in.readByte() != 0;
        this.flagV = in.readByte() != 0;
        this.flagW = in.readByte() != 0;
        this.index = in.readInt();
        this.tags = in.createStringArrayList();
        this.flagZ = in.readByte() != 0;
        int tmpShippingType = in.readInt();
        this.shippingType = tmpShippingType == -1 ? null : TargetType.values()[tmpShippingType];
        this.memberConsignees = in.readParcelable(MemberConsignees.class.getClassLoader());
        this.forceOpen = in.readByte() != 0;
        this.skipHomeRedirect = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild an IntentModel from a Parcel. newArray
     * supplies typed arrays when arrays of this class are read.
     */
    public static final Creator<IntentModel> CREATOR = new Creator<IntentModel>() {
        @Override
        public IntentModel createFromParcel(Parcel source) {
            return new IntentModel(source);
        }

        @Override
        public IntentModel[] newArray(int size) {
            return new IntentModel[size];
        }
    };
}
