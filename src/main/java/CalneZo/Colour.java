/*
 * Holds the RGB colours used by the drawing code as 0xRRGGBB ints, with role names aliasing the
 * base colours.
 */
package CalneZo;

public class Colour {
	// Basic colour list
	public static int WHITE = 0xFFFFFF;
	public static int BLACK = 0x000000;
	public static int DARK_BLUE = 0x3B5998;
	public static int RED = 0xFF0000;
	public static int LIGHT_PURPLE = 0x627AAD;
	public static int GREY = 0xEEEEEE;
	public static int LIGHT_BLUE = 0xEDEFF4;
	public static int LIGHT_GREEN = 0x50FF00;
	
	// Specifics
	public static int TEXT_FIELD_SELECTED = 0xDDDDDD;
	/**
	 * Role fields copy the base value when the class initialises, so reassigning a base field
	 * later, which is possible as none are final, leaves these unchanged.
	 */
	public static int TAB_BORDER_COLOUR_BLUE = LIGHT_PURPLE;
	public static int TAB_TEXT_COLOUR = WHITE;
	public static int TAB_SELECTED_COLOUR = LIGHT_PURPLE;
	public static int TAB_SELECTED_TEXT_COLOUR = WHITE;
	public static int BORDER = LIGHT_PURPLE;
	public static int BACKGROUND_BLUE = DARK_BLUE;
	public static int TWITTER_SCREEN_NAME_COLOUR = 0x74CA00;
	public static int TWITTER_TIME_COLOUR = 0x555555;
	public static int MENUBAR_BACKGROUND_COLOUR = 0x68C6DE;
	public static int MENUBAR_LINE_COLOUR = 0x74CA00;
	public static int CONTACT_COLOUR = 0x6078CD;
	public static int SELECTED_CONTACT_OUTLINE = 0x3B5998;
	public static int SELECTED_CONTACT = 0x6D84B4;
	public static int UNDERLINE_COLOUR = GREY;
	
	public static int TEXTBOX_SELECTION = LIGHT_BLUE;
}
