package mie_u.mach.robot.raytrace;

import mie_u.mach.robot.geometry.Vector2;

public class PathSeg {
	public Vector2 p1 = new Vector2();
	public Vector2 p2 = new Vector2();
	public int	level;
	public double	I;
	/**
	 * -1 marks a segment without a parent in the path.
	 */
	public int	parent = -1;
}
