/*
 * Receives the list of labels that a print flow has built.
 */
package app.print;

import app.label.element.LabelData;

import java.util.List;

public interface PrintCallback
{
    public void deliver(List<LabelData> labels);
}
