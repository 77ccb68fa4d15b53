package dhq.data;

/** A row of the backup event log: its title (date), information text and event type. */
public class EventLogItem {
    public String title;
    public String info;
    public int type;

    public EventLogItem(String title, String info, int type) {
        this.title = title;
        this.info = info;
        this.type = type;
    }
}
