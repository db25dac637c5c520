/*
 * Printer models a search can report; unknow means no model was identified.
 */
package app.printer.label;

public enum PrinterModel {
    unknow,
    w10,
    p1200,
    h50,
    h51,
    p20,
    p30,
    p31,
    p50,
    p51,
    p70,
    p70s,
    hs50,
    ds51,
    tp60,
    ds60,
    cp50,
    d50,
    s1,
    i70,
    d70,
}
