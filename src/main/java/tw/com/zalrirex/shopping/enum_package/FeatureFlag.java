package tw.com.zalrirex.shopping.enum_package;

/**
 * Features with a one-time guide. AppUtils.isFirstTime keys its preference by the name.
 */
public enum FeatureFlag {
    ChangeItemMode,
    Product,
    FunctionModel,
    Magazine,
    LimitTimeCategory,
    MiniHomeCategory,
    ProductDetailV1,
    ArrivalNotify
}
