/*
 * Exposes three label-print actions to the hybrid page; each parses a JSON object from its first
 * argument, takes an entity type id, a code and a fixed set of text fields, and passes them to
 * buildPrintXml. The XML document it returns goes to sendPrintXml, which opens the print library's
 * dialog and, once that dialog delivers label data, previews it through the shared PrintManager
 * with printer search turned on. onDestroy closes that same PrintManager instance when the plugin
 * is torn down.
 */
package com.normeria.yth.plugin;

import android.util.Xml;

import app.label.element.LabelData;
import app.print.PrintCallback;
import app.print.PrintHelper;
import app.printer.callback.OperationCallback;
import app.printer.label.ErrorCode;
import app.printer.label.PrintManager;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.normeria.yth.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlSerializer;

public class BluetoothPrinter extends Plugin {

    public BluetoothPrinter(IIpuMobile iIpuMobile) {
        super(iIpuMobile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrintManager.getInstance(context).close();
    }

    /**
     * Writes a UTF-8 standalone XML document shaped as Data > Print > EntityTypeId, Code, then one
     * Text element per list entry in list order; for texts [name, address] the result holds two
     * Text elements after Code. An empty list gives a Print element with only EntityTypeId and
     * Code. Serializer failures reach the caller as IOException.
     */
    private String buildPrintXml(String entityTypeId, String code, ArrayList<String> texts) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "Data");
        serializer.startTag("", "Print");

        serializer.startTag("", "EntityTypeId");
        serializer.text(entityTypeId);
        serializer.endTag("", "EntityTypeId");

        serializer.startTag("", "Code");
        serializer.text(code);
        serializer.endTag("", "Code");
        for (String text : texts) {
            serializer.startTag("", "Text");
            serializer.text(text);
            serializer.endTag("", "Text");
        }
        serializer.endTag("", "Print");
        serializer.endTag("", "Data");
        serializer.endDocument();
        return writer.toString();
    }

    /**
     * Returns at once; the work continues when the dialog's callback delivers the LabelData list.
     * The outcome is only logged through onDone or onError, and nothing is sent back to the page.
     */
    private void sendPrintXml(String content) {
        PrintHelper.showPrintDialog(context, content, new PrintCallback() {
            @Override
            public void deliver(List<LabelData> results) {

                // Same singleton that onDestroy closes, obtained per delivery rather than held in
                // a field.
                PrintManager pm = PrintManager.getInstance(context);
                // Search is turned on before the preview, so the manager may look for a printer
                // when none is connected yet.
                pm.setSearchType(true)
                        .preview(results, new OperationCallback() {
                            @Override
                            public void onDone() {
                                Log.i("", "******* 打印成功 ******");
                            }

                            @Override
                            public void onError(ErrorCode error) {
                                Log.i("", "****** errorType.getValue = " + error.printMessage());
                            }
                        });
            }
        });
    }

    /**
     * Expects args[0] to be a JSON object string; missing keys become empty strings, so the label
     * is still built with blank fields. Name becomes the first Text line and address the second.
     */
    public void ixvodorPrintBaseData(JSONArray args) throws JSONException, IOException {
        IData params = new DataMap(args.getString(0));
        String entityTypeId = params.getString("entityTypeId", "");
        String code = params.getString("code", "");
        String name = params.getString("name", "");
        String address = params.getString("address", "");
        ArrayList<String> texts = new ArrayList<>();
        texts.add(name);
        texts.add(address);
        String content = buildPrintXml(entityTypeId, code, texts);
        sendPrintXml(content);
    }

    /**
     * Maps account, password and phone_number, in that order, to three Text lines; the list order
     * decides which line each value lands on.
     */
    public void ixvodorPrintLightCat(JSONArray args) throws JSONException, IOException {
        IData params = new DataMap(args.getString(0));
        String entityTypeId = params.getString("entityTypeId", "");
        String code = params.getString("code", "");
        String broadband_account = params.getString("account", "");
        String broadband_password = params.getString("password", "");
        String phoneNumber = params.getString("phone_number", "");
        ArrayList<String> texts = new ArrayList<>();
        texts.add(broadband_account);
        texts.add(broadband_password);
        texts.add(phoneNumber);
        String content = buildPrintXml(entityTypeId, code, texts);
        sendPrintXml(content);
    }

    /**
     * Maps local, peer and access_number, in that order, to three Text lines, so local always
     * comes before peer on the label.
     */
    public void ixvodorPrintPigtailIdentification(JSONArray args) throws JSONException, IOException {
        IData params = new DataMap(args.getString(0));
        String entityTypeId = params.getString("entityTypeId", "");
        String code = params.getString("code", "");
        String left = params.getString("local", "");
        String right = params.getString("peer", "");
        String phoneNumber = params.getString("access_number", "");
        ArrayList<String> texts = new ArrayList<>();
        texts.add(left);
        texts.add(right);
        texts.add(phoneNumber);
        String content = buildPrintXml(entityTypeId, code, texts);
        sendPrintXml(content);
    }
}
