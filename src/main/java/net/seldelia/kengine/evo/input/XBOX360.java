/*
 * Named integer indices for controller buttons and axes, with no state or methods.
 */
package net.seldelia.kengine.evo.input;

public class XBOX360
{
	public final static int BUTTON_A = 0;
	public final static int BUTTON_B = 1;
	public final static int BUTTON_X = 2;
	public final static int BUTTON_Y = 3;
	
	public final static int BUTTON_LEFT_STICK = 8;
	public final static int BUTTON_RIGHT_STICK = 9;
	
	public final static int BUTTON_LB = 4;
	public final static int BUTTON_RB = 5;
	
	public final static int BUTTON_START = 7;
	public final static int BUTTON_BACK = 6;
	
	
	/**
	 * Values repeat across groups (BUTTON_A, AXIS_LEFT_Y and DPAD are all 0), so a number means
	 * something only together with the group it came from.
	 */
	public final static int AXIS_LEFT_X = 1;
	public final static int AXIS_LEFT_Y = 0;
	public final static int AXIS_RIGHT_X = 3;
	public final static int AXIS_RIGHT_Y = 2;
	public final static int AXIS_TRIGGER = 4;
	
	public final static int DPAD = 0;
}
