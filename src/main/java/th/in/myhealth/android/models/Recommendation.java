package th.in.myhealth.android.models;

import java.util.Date;

import io.realm.RealmObject;

/**
 * A message to the user. status: 0 unread, 1 read, 2 deleted. type: 1 system recommendation,
 * 2 doctor, 3 system warning, 4 tip, 5 notification. description is HTML.
 */
public class Recommendation extends RealmObject {

    private int id;
    private String title;
    private String from;
    private Date date;
    private String description;
    private int status;
    private int type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }
}
