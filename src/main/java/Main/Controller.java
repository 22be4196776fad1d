/*
 * Routes a chat session between the screens and the network connection. The constructor shows the
 * login screen. startSession builds the contacts screen and a Connection for the given
 * credentials. The other methods pass network events on to the contacts screen and user actions on
 * to the connection. The contacts screen and the connection exist only after startSession, so the
 * forwarding methods, sendMessage and logout need it to have run first.
 */
package Main;

import TelroZa.Connection;

import CalneZo.ContactsScreen;
import CalneZo.Login;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class Controller {
    private  ContactsScreen contactsScreen;

    private Connection connection;

    private FChat midlet;
    private Login loginScreen;

    public Controller(FChat f){
        this.midlet = f;
        loginScreen  = new Login(this);
        displayLoginBox();

    }
    /**
     * Creating the Connection starts its network thread at once, so the contacts screen is built
     * first and is ready for the contacts and presence that thread reports.
     */
    public void startSession(String username, String password){
        this.username = username;
        this.password = password;
        contactsScreen = new ContactsScreen(this);
        connection = new Connection(this,this.username,this.password);       
        midlet.getDisplay().setCurrent(contactsScreen);

    }
    public void addContact(String jid,String contactName){
        // call the Contactscreen add contact
        contactsScreen.addContact(jid, contactName);

    }
    public void updateContactPresence(String jid,int status){
        contactsScreen.updateContactPresence(jid, status);
    }
    public void updateContactImage(String jid,Image contactImage){
        contactsScreen.updateContactImage(jid,contactImage);
    }
    public void updateImage(Image i){
        contactsScreen.updateImage(i);
    }
    public void deliverMessage(String from,String text){
         contactsScreen.deliverMessage(from,text);
    }
    public void sendMessage(String to, String message){
        connection.sendMessage(to,message);
    }
    public Display getDisplay(){
        return midlet.getDisplay();
    }
    public void displayLoginBox(){
        midlet.getDisplay().setCurrent(loginScreen);
    }
    public void displayUsernameBox(){
        midlet.getDisplay().setCurrent(loginScreen.usernameBox);
    }
    public void displayPasswordBox(){
        midlet.getDisplay().setCurrent(loginScreen.passwordBox);
    }
    /**
     * Flags the login screen so it can show the failed attempt, then puts it back on the display
     * for another try.
     */
    public void loginFailed(){
        loginScreen.setIncorrectLogin(true);
        midlet.getDisplay().setCurrent(loginScreen);
    }
    /**
     * The logout stanza is written before the application is destroyed.
     */
    public void logout(){
       connection.logout();
       exit();
    }
    public void exit(){
        midlet.destroyApp(false);
    }
    private String username;
    private String password;
}
