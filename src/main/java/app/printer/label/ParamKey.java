/*
 * Label parameter names, each mapped to the string key returned by getKey.
 */
package app.printer.label;

public enum ParamKey {
    LabelTitle("labelTitle"),
    DissablePrint("dissablePrint"),
    DissablePrintReason("dissableReason");

    private final String key;

    ParamKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
