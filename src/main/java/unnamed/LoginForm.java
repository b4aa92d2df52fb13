/*
 * Collects a user name and password and hands them to a background sender thread for login. The
 * constructor starts a LoginSender, which blocks on this form's monitor. The login command writes
 * the encoded credentials into the sender's postData field and then notifies on the same monitor,
 * so the field must be set before the notify. Item 2 of the form is a status line that each step
 * replaces.
 */
package unnamed;

import Maply.MaplyMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form implements CommandListener {
    private TextField userField;
    private TextField passwordField;
    
    private Command loginCommand;

    private LoginSender loginWorker = null;
    private Command cancelCommand;

    public LoginForm() {
        super("\u767b\u5f55Maply");
        this.userField = new TextField("\u7528\u6237\u540d", "", 15, TextField.ANY);
        this.passwordField = new TextField("\u5bc6\u7801", "", 15, TextField.PASSWORD);
        this.append(this.userField);
        this.append(this.passwordField);
        // This text is item 2, after the two fields; each delete(2) followed by append replaces it
        // as the status line.
        this.append("\u9996\u6b21\u4f7f\u7528\u672c\u7a0b\u5e8f\u9700\u8981\u767b\u5f55\uff0c\u8bf7\u8f93\u5165\u60a8\u5728geo.example\u7684\u5e10\u53f7\u548c\u5bc6\u7801" + "."
                + "\u5982\u679c\u60a8\u8fd8\u6ca1\u6709\u5e10\u53f7\uff0c\u8bf7\u5230geo.example\u514d\u8d39\u6ce8\u518c\n");

        this.loginCommand = new Command("\u767b\u5f55", Command.OK, 0);
        this.addCommand(this.loginCommand);
        
        this.cancelCommand = new Command("\u53d6\u6d88", Command.EXIT, 1);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);

        this.loginWorker = new LoginSender(this);
        new Thread(this.loginWorker).start();
    }

    public final void commandAction(Command c, Displayable displayable) {
        if (c == this.loginCommand) {
            String user = UrlEncoder.encode(this.userField.getString(), "UTF-8");
            String password = this.passwordField.getString();

            // The user name is checked after URL encoding, so its encoded length counts; for
            // example "ab" is rejected, while any name that encodes to three or more characters
            // passes.
            if (user.length() < 3 || password.length() < 3) {
                this.delete(2);
                this.append("\u7528\u6237\u540d\u548c\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                return;
            }

            String postData = "u=" + user + "&p=" + UrlEncoder.encode(password, "UTF-8");
            
            this.loginWorker.postData = postData;
            // Wake the sender thread waiting on this form.
            synchronized(this) {
                this.notify();
            }
            this.delete(2);
            this.append("\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u5019......");
        
        } else if (c == this.cancelCommand) {
            MaplyMidlet.getback();
        }
    }
}
