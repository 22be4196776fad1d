/*
 * Holds a rectangle, given by its top-left and bottom-right corners, together with an integer
 * index, and tests whether a point lies strictly inside it.
 */
package CalneZo;

public class Map {
	
	private int topLeftX, topLeftY,
				bottomRightX, bottomRightY,
				index;
	
	public Map(int topLeftX, int topLeftY, int bottomRightX, int bottomRightY, int index){
		this.topLeftX = topLeftX;
		this.topLeftY = topLeftY;
		this.bottomRightX = bottomRightX;
		this.bottomRightY = bottomRightY;
		this.index = index;
	}
	
	public int getBottomRightX() {
		return this.bottomRightX;
	}

	public void setBottomRightX(int bottomRightX) {
		this.bottomRightX = bottomRightX;
	}

	public int getBottomRightY() {
		return this.bottomRightY;
	}

	public void setBottomRightY(int bottomRightY) {
		this.bottomRightY = bottomRightY;
	}

	public int getTopLeftX() {
		return this.topLeftX;
	}

	public void setTopLeftX(int topLeftX) {
		this.topLeftX = topLeftX;
	}

	public int getTopLeftY() {
		return this.topLeftY;
	}

	public void setTopLeftY(int topLeftY) {
		this.topLeftY = topLeftY;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * The bounds are exclusive on every side. With corners (10,10) and (50,30), points (10,20) and
	 * (50,20) return false, while (11,20) returns true. If the corners are swapped, no point can
	 * match.
	 */
	public boolean touched(int x, int y){
		
		if(x > this.topLeftX && x < this.bottomRightX
				&& y > this.topLeftY && y < this.bottomRightY){
			return true;
		}
		return false;
		
	}
	
}
