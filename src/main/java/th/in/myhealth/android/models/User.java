/*
 * Keeps the app's single user as a Realm-stored object: account identity, sex, birth date, body
 * measures and the server token, linked to that user's questionnaires and checkups. The
 * no-argument constructor is the one Realm uses to create instances. The full constructor fills
 * every scalar field but leaves both lists unset, so a caller assigns them through their setters.
 * Everything else is a plain getter or setter and checks no value, so a wrong gender letter or a
 * negative weight is stored as given.
 */
package th.in.myhealth.android.models;

import java.util.Date;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The app's one user. gender is "M" or "F". token is the server's token (null or empty when the
 * app is used offline).
 */
public class User extends RealmObject {

    private int id;
    private String email;
    private String name;
    private String gender;
    private String citizenId;
    private Date dob;
    private double weight;
    private double height;
    private double waistline;
    private String token;
    /**
     * Links to other stored objects. On an object built here with either constructor, both stay
     * null until a setter assigns a list.
     */
    private RealmList<Questionnaire> questionnaires;
    private RealmList<Checkup> checkups;

    /**
     * Leaves every field at its default: 0 for numbers and null for strings, the date and both
     * lists.
     */
    public User() {
    }

    /**
     * The tests pass id 0 for an account that is only being sent to the server, and 1 for the user
     * they store.
     */
    public User(int id, String email, String name, String gender, String citizenId, Date dob,
                double weight, double height, double waistline, String token) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.gender = gender;
        this.citizenId = citizenId;
        this.dob = dob;
        this.weight = weight;
        this.height = height;
        this.waistline = waistline;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCitizenId() {
        return citizenId;
    }

    public void setCitizenId(String citizenId) {
        this.citizenId = citizenId;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWaistline() {
        return waistline;
    }

    public void setWaistline(double waistline) {
        this.waistline = waistline;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RealmList<Questionnaire> getQuestionnaires() {
        return questionnaires;
    }

    public void setQuestionnaires(RealmList<Questionnaire> questionnaires) {
        this.questionnaires = questionnaires;
    }

    public RealmList<Checkup> getCheckups() {
        return checkups;
    }

    public void setCheckups(RealmList<Checkup> checkups) {
        this.checkups = checkups;
    }
}
