/*
 * Print option choices with integer values: Default is -1 and the others run from 0 to 4.
 */
package app.printer.label;

public enum PrintOption {
    Default(-1),
    Option0(0),
    Option1(1),
    Option2(2),
    Option3(3),
    Option4(4);

    private final int value;

    PrintOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
