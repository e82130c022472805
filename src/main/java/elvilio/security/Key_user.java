/*
 * Bundles a Key_pair with a free-text comment and a used flag. The pair is a public field, so
 * callers read and set its keys directly.
 */
package elvilio.security;

public class Key_user {
    //Key_pair
    public Key_pair key_pair = new Key_pair();

    //Comment
    private String Comment = "";

    //Flag
    private boolean Used = false;

//#######################
    //Setter
    public void set_Comment(String Comment) { this.Comment = Comment; }
    public void set_Used(boolean Used) { this.Used = Used; }

//#######################
    //Getter
    public String get_Comment() { return Comment; }
    public boolean get_Used() { return Used; }
//#######################
}
