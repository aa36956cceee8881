/*
 * Login methods with numeric codes 0 to 2 that match their Gson SerializedName strings; fromInt
 * maps a code back to its constant and returns null for any other value.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum LoginType {
    @com.google.gson.annotations.SerializedName("0") Email(0),
    @com.google.gson.annotations.SerializedName("1") Phone(1),
    @com.google.gson.annotations.SerializedName("2") FaceBook(2);
    int value;

    LoginType(int value) {
        this.value = value;
    }

    public static LoginType fromInt(int value){
        for (LoginType type : LoginType.values()){
            if (type.value == value) return type;
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
