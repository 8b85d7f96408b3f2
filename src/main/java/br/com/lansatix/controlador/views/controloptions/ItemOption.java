package br.com.lansatix.controlador.views.controloptions;

/**
 * One row of the options list. type is also the adapter's view type. group ties options to their
 * header; sub-groups (ticket types) use the ticket type id as text for their group, and their tags
 * carry that id as groupValue.
 */
public class ItemOption {

    public static final int GROUP_TYPE = 0;
    public static final int MULTIPLE_TYPE = 1;
    public static final int UNIQUE_TYPE = 2;
    public static final int TAG_TYPE = 3;
    public static final int SUB_GROUP_TYPE = 4;

    // Not numeric, so they never clash with the sub-group keys made from ticket type ids.
    public static final String GROUP_FORMAT = "format";
    public static final String GROUP_GENDERS = "genders";
    public static final String GROUP_SECTIONS = "sections";
    public static final String GROUP_SALE_TYPES = "sale_types";
    public static final String GROUP_TICKET_TYPES = "ticket_types";

    private int type;
    private String text;
    private int value;
    private String group;
    private boolean checked;
    private int groupValue;

    public ItemOption(int type, String text, int value, String group, boolean checked) {
        this.type = type;
        this.text = text;
        this.value = value;
        this.group = group;
        this.checked = checked;
    }

    public ItemOption(int type, String text, int value, String group, boolean checked, int groupValue) {
        this(type, text, value, group, checked);
        this.groupValue = groupValue;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public String getGroup() {
        return group;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getGroupValue() {
        return groupValue;
    }
}
