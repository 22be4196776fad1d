package Main;

import QMobileEngine.Activation;
import QMobileEngine.Sound;
import QMobileEngine.SplashScreen;
import QMobileEngine.credits;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. One listener handles activation, sound, credits and list commands, matching
 * most of them by label text.
 */
public class FChat extends MIDlet implements CommandListener {
    private boolean activated = false;
	private String appName = "Q-FChat";

	private Activation activation;
    private Sound sound;
    private Display display = Display.getDisplay(this);
    private Form activationForm;

	// command listener
	public void commandAction(Command c, Displayable d) {

		// Commands are matched by label, so renaming a Command breaks its branch. These are
		// separate ifs, so every later check is still tested.
		String label = c.getLabel();

		// Exit if user wants to exit
		if (label.equals("Exit"))
			destroyApp(true);

		// Back button
		if (label.equals("Back")) {
            // Get activations
            if (!activated) {
                // Resetting this flag makes the next "Get Code" show the code form again instead
                // of sending.
                activation.getCodeStatus = false;
                display.setCurrent(activationForm);
            } else {
                //Display MainMenu
                MainMenu();
            }
		}

		if(label.equals("Submit Code")){
			if(activation.submitCode()){
				this.MainMenu();
                activated=true;
			}
		}
		// "Get Code" toggles: the first press shows the form, the second sends the code and
		// returns to the activation form.
		if(label.equals("Get Code")){
			if(!activation.getCodeStatus){
				Form getCodeForm = activation.getCodeForm();
				getCodeForm.setCommandListener(this);
				display.setCurrent(getCodeForm);
				activation.getCodeStatus = true;
			}else{
				activation.sendCode();
				activation.getCodeStatus = false;

				display.setCurrent(activationForm);

			}
		}
        //Sound stuff
		if(c==sound.Save){
			int i = sound.cg.getSelectedIndex();
			sound.setSound(i);
			MainMenu();
		}
		if(d instanceof List){
            if(c==List.SELECT_COMMAND)
            {
            int i = ((List)d).getSelectedIndex();
            // List indices 0 and 1 do nothing here. Index 2 shows credits and index 3 exits.
            if(i!=0&&i!=1)
            {
             if(i==2){
                  credits c1 = new credits();
                  Form credForm =c1.creditsView(appName,"1.0","2009");
                  credForm.setCommandListener(this);
                  display.setCurrent(credForm);

                 }else if(i==3){
                      destroyApp(true);
                 }
            }
            }
        }

     }

    /**
     * Each call builds a fresh Controller, which shows the login box. The Controller is not kept
     * here.
     */
    public void MainMenu(){
        new Controller(this);
    }

	public FChat() {
        new Command("Back", Command.ITEM, 2);
	}

	public void startApp() {

		// create a splash screen
        SplashScreen ss = new SplashScreen();

		// Set Splashscreen as current for display
		try {
			display.setCurrent(ss);
			// sleep thread for aesthetic purposes with respect to the splash
			// screen
			Thread.sleep(1500);

		} catch (Exception e) {
			System.out.println(e);
		}

		// initialize activation
		activation = new Activation(appName);

		// Activation Record Store Initialize
		activation.initRecordStore();
        // sound
        sound = new Sound(appName);
		sound.soundForm.setCommandListener(this);

		// Check if activated
		activated = activation.needActivating();

		// activated holds what needActivating returned. When it is false, the activation form is
		// shown.
		if (!activated) {
			// Get activation form and set commandlistener, and dispaly activaion screem.
			activationForm = activation.activationForm();
			activationForm.setCommandListener(this);
			display.setCurrent(activationForm);
			// Set the phone to item choice, so that you will see the item choice rather than the
			// text field to input activation code
			try {
				// If the platform property is absent, startsWith throws and the catch keeps
				// startup going with the form already shown.
				String platform = System.getProperty("microedition.platform");
				if (!platform.startsWith("Nokia")) {
					display.setCurrentItem(activation.cf2);
				}
			} catch (Exception e) {
				System.out.println(e);
			}

        } else {
            //Main Menu will start up the login box
            MainMenu();
        }

	}

	public void pauseApp() {
	}


	/**
	 * The flag is not consulted. The MIDlet always ends.
	 */
	public void destroyApp(boolean cond) {
		notifyDestroyed();
	}
    public Display getDisplay(){
        return display;
    }
}
