/*
 * Holds one parsed print entry: its code, entity type id and text lines. Fields start as an empty
 * string and an empty list, so the getters return non-null until a setter is given null.
 */
package app.print;

import java.util.ArrayList;
import java.util.List;

public class PrintItem
{
    private String code = "";
    private String entityTypeId = "";
    private List<String> lines = new ArrayList<>();

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }


    public void setLines(List<String> lines)
    {
        this.lines = lines;
    }

    public List<String> getLines()
    {
        return lines;
    }

    public void setEntityTypeId(String entityTypeId)
    {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId()
    {
        return entityTypeId;
    }

}
