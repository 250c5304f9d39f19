/*
 * Mutable integer x and y coordinate pair, both starting at zero.
 */
package GalveZo;

public class Point {
public int x = 0;
public int y = 0;

public Point(){
	x = 0;
	y = 0;
}

}
