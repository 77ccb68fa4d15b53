package dhq.data;

/** TODO-DOC class (e.g. dhq/fragment/ViewEventLogsDialogFragment.java:463) */
public class EventLogItem {
    public CharSequence info;
    public CharSequence title;
    public int type;
    public EventLogItem(String s, String s2, int i) {
    }
}
