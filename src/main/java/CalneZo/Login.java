package CalneZo;

import Main.Controller;
import Main.SettingsStore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen login form; selectedIndex 0 is the username field, 1 the password field and 2 the
 * login button.
 */
public class Login extends Canvas implements CommandListener {

	public Controller parent;

	private int screenWidth, screenHeight, fieldWidth, buttonWidth, selectedIndex;
	private Font font;
	private Image logo;

	// Boolean indicating whether the user typed an invalid username or password
	private boolean incorrectLogin;

	private String usernameLabel, passwordLabel;
	private RoundedTextField usernameField, passwordField;
	private Button loginButton;
	private MenuBar menuBar;
	public TextBox usernameBox, passwordBox;
	private Command submitUsernameCommand, submitPasswordCommand, exitCommand, exitCommand2;
	
	
	public Login(Controller parent) {
		
		this.parent = parent;
        
        setFullScreenMode(true);
        
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        
        // Create the logo image
        try{ logo = Image.createImage("/logo.png"); } catch(Exception e){ System.out.println(e); }
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Two thirds of the width less a margin; for a 240 pixel screen (240-10)/3 = 76, twice
        // that gives 152.
        fieldWidth = ((screenWidth - 10)/3) * 2;
        
        usernameField = new RoundedTextField(fieldWidth, 21);
        passwordField = new RoundedTextField(fieldWidth, 21);
        passwordField.setProtected(true);
        usernameField.setMessage(SettingsStore.getUsername());
        passwordField.setMessage(SettingsStore.getPassword());
        
        submitUsernameCommand = new Command("Submit", Command.OK, 0);
        submitPasswordCommand = new Command("Submit", Command.OK, 0);
        
        exitCommand = new Command("Exit", Command.EXIT, 0);
        exitCommand2 = new Command("Exit", Command.EXIT, 0);
        
        usernameBox = new TextBox("Username","",140,TextField.ANY);
        passwordBox = new TextBox("Password","",140,TextField.PASSWORD);
        usernameBox.addCommand(submitUsernameCommand);
        passwordBox.addCommand(submitPasswordCommand);
        usernameBox.setCommandListener(this);
        passwordBox.setCommandListener(this);
        
        buttonWidth = screenWidth;
        loginButton = new Button("Login", buttonWidth);
        
        menuBar = new MenuBar(screenWidth, 20, "", "Exit");
        
        usernameLabel = "Username";
        passwordLabel = "Password";

        incorrectLogin = false;

        // If no username is stored yet, select the username field;
        // otherwise select the login button
        if (usernameField.getMessage().equals("")) {
            selectedIndex = 0;
            usernameField.select();
        } else {
            selectedIndex = 2;
            loginButton.select();
        }

        // Load the stored credentials into the fields and text boxes
        usernameField.setMessage(SettingsStore.getUsername());
        passwordField.setMessage(SettingsStore.getPassword());

        usernameBox.setString(SettingsStore.getUsername());
        passwordBox.setString(SettingsStore.getPassword());
        
        addCommand(exitCommand);
        addCommand(exitCommand2);
        setCommandListener(this);

        repaint();
		
	}
	
	public void updateSelected(){
		
		usernameField.unSelect();
		passwordField.unSelect();
		loginButton.unSelect();
		
		switch (selectedIndex){
		
		case 0: usernameField.select(); break;
		case 1: passwordField.select(); break;
		case 2: loginButton.select(); break;
		
		}
		
		repaint();
		
	}
	
	/**
     * Set the boolean for incorrect name. If true is passed, a warning message with the heading "You have entered an incorrect username or password" will be drawn under the login button
     * @param b
     */

    public void setIncorrectLogin(boolean b){

        incorrectLogin = b;

    }

    public void keyPressed(int keyCode){
    	
    	// Fire is handled before moving, so selection also changes afterwards when both codes
    	// match.
    	if (getGameAction(keyCode) == Canvas.FIRE || keyCode == Canvas.KEY_NUM5){
    		triggerAction();
    	}
    	
    	if (getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2){
    		if (selectedIndex - 1 >= 0){
    			selectedIndex--;
    		}
    	}
    	else if (getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8){
    		// Keeps selectedIndex within 0 to 2.
    		if (selectedIndex + 1 <= 2){
    			selectedIndex++;
    		}
    	}
    	updateSelected();
    	
    }
    
    /**
     * Hit tests follow the positions used in paint; changing an offset there needs the same change
     * here.
     */
    public void pointerPressed(int x, int y){
    	
    	if (usernamePressed(x, y)){
    		selectedIndex = 0;
    		triggerAction();
    	}
    	else if (passwordPressed(x, y)){
    		selectedIndex = 1;
            triggerAction();
    	}
    	else if (buttonPressed(x, y)){
    		selectedIndex = 2;
            triggerAction();
    	}
    	repaint();
    	
    }

    public void pointerReleased(int x, int y){
    	
    	repaint();
    	
    }

    public void pointerDragged(int x, int y){
    	
    	repaint();
    	
    }
    
    public void triggerAction(){
    	
    	// Open the username text box if that text field is selected
    	if (selectedIndex == 0){
    		usernameBox.setString(usernameField.getMessage());
            parent.displayUsernameBox();
    	}
    	// Open the password text box if that text field is selected
    	else if (selectedIndex == 1){
    		passwordBox.setString(passwordField.getMessage());
            parent.displayPasswordBox();
    	}
    	// Log in the user if he fills the fields
    	if (selectedIndex == 2){
    		// Update user name and password
            SettingsStore.updateUsername(usernameField.getMessage());
            SettingsStore.updatePassword(passwordField.getMessage());
            
            parent.startSession(usernameField.getMessage(), passwordField.getMessage());
    	}
    	
    }
    
    public boolean usernamePressed(int x, int y){
    	
    	int startX = screenWidth/2 - fieldWidth/2;
        // Username field top is 21 pixels above the vertical centre, as drawn in paint.
        int startY = screenHeight/2 - 21;
        int endX = startX + usernameField.getWidth();
        int endY = startY + usernameField.getHeight();

        // Strict comparisons make the outer edge pixels miss the target.
        if (x > startX && x < endX && y > startY && y < endY){
        	return true;
        }
        
        return false;
    	
    }
    
    public boolean passwordPressed(int x, int y){
    	
    	int startX = screenWidth/2 - fieldWidth/2;
        // Password field top is 21 pixels below the vertical centre.
        int startY = screenHeight/2 + 21;
        int endX = startX + passwordField.getWidth();
        int endY = startY + passwordField.getHeight();

        if (x > startX && x < endX && y > startY && y < endY) return true;
        
        return false;
    	
    }
    
    
    public boolean buttonPressed(int x, int y){
    	
    	// The x position of the left edge of the button being drawn
        int startX = screenWidth/2 - loginButton.returnImage().getWidth()/2;
        // The y position of the top edge of the button being drawn
        int startY = screenHeight/2 + 47;
        // The x position of the right edge of the button being drawn
        int endX = startX + loginButton.returnImage().getWidth();
        // The y position of the bottom edge of the button being drawn
        int endY = startY + loginButton.returnImage().getHeight();

        // If the user clicked on the login button
        if (x > startX && x < endX && y > startY && y < endY){
        	return true;
        }
        
        return false;
    	
    }

    public void commandAction(Command comm, Displayable disp) {

        // Submitted text updates both the visible field and the stored setting.
        if(comm == submitUsernameCommand) {
            usernameField.updateMessage(usernameBox.getString());
            SettingsStore.updateUsername(usernameBox.getString());
        }

        if(comm == submitPasswordCommand) {
            passwordField.updateMessage(passwordBox.getString());
            SettingsStore.updatePassword(passwordBox.getString());
        }

        if (comm == exitCommand || comm == exitCommand2) {

            parent.exit();

        }

        // Runs after every command, including Exit, returning to the login display.
        parent.displayLoginBox();

    }
	
	public void paint(Graphics graphics){
		
		// Fill the background with blue
        graphics.setColor(Colour.BACKGROUND_BLUE);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        
        // Draw the logo at the top centre of the screen
        graphics.drawImage(logo, screenWidth/2 - logo.getWidth()/2,
        		35,
        		Graphics.TOP | Graphics.LEFT
        );
        
        // Draw the borders of the screen
        graphics.setColor(Colour.BORDER);
        graphics.drawRect(0, 0, screenWidth-1, screenHeight-1);
        
        // Draw text labels
        graphics.setColor(Colour.WHITE);
        
        graphics.drawString(usernameLabel,
        		screenWidth/2 - font.stringWidth(usernameLabel)/2,
        		screenHeight/2 - 21 - font.getHeight() - 2,
        		Graphics.TOP | Graphics.LEFT
        );
        
        // Draw text fields with username and password
        graphics.drawImage(usernameField.returnImage(),
        		screenWidth/2 - fieldWidth/2,
        		screenHeight/2 - 21,
        		Graphics.TOP | Graphics.LEFT
        );
        
        graphics.drawString(passwordLabel,
        		screenWidth/2 - font.stringWidth(passwordLabel)/2,
        		screenHeight/2 + 21 - font.getHeight() - 2,
        		Graphics.TOP | Graphics.LEFT
        );
        
        // Draw the password field
        graphics.drawImage(passwordField.returnImage(),
        		screenWidth/2 - fieldWidth/2,
        		screenHeight/2 + 21,
        		Graphics.TOP | Graphics.LEFT
        );
        
        // Draw the login button
        Image button = loginButton.returnImage();
        graphics.drawImage(button,
        		screenWidth/2 - button.getWidth()/2,
        		screenHeight/2 + 47,
        		Graphics.TOP | Graphics.LEFT
        );
        
        // Draw the menu bar
        graphics.drawImage(menuBar.returnImage(),
        		0,
        		screenHeight - menuBar.returnImage().getHeight(),
        		Graphics.TOP | Graphics.LEFT
        );
        
        // If the user enters an invalid username or password
        // Warn him
        
        graphics.setColor(Colour.RED);
        
        if (incorrectLogin) {
        	String m1 = "You have entered an incorrect";
        	// Warning sits 5 pixels below the button, which starts 47 below centre; the second
        	// line follows one font height lower.
        	graphics.drawString(m1,
        			screenWidth/2 - font.stringWidth(m1)/2,
        			screenHeight/2 + 52 + button.getHeight(),
        			Graphics.TOP | Graphics.LEFT
        	);
        	String m2 = "username or password.";
        	graphics.drawString(m2,
        			screenWidth/2 - font.stringWidth(m2)/2,
        			screenHeight/2 + 52 + button.getHeight() + font.getHeight(),
        			Graphics.TOP | Graphics.LEFT
        	);
        }
        
	}
	
}
