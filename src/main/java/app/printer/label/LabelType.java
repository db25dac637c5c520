/*
 * Label media kinds, including black-mark and transparent labels.
 */
package app.printer.label;

public enum LabelType {
    defualt,
    spaceLabel,
    ddfLabel,
    blackMarkLabel, // 黑标定位
    transparentLabel // 透明标签
}
