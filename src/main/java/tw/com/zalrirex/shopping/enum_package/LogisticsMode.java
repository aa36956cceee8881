package tw.com.zalrirex.shopping.enum_package;

/**
 * How a logistics option is paid. CTCB takes the card on the bank's page instead of in the app.
 */
public enum LogisticsMode {
    CTCB
}
