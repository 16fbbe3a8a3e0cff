/*
 * Holds one path as an ordered list of PathSeg segments along with a point, a direction, a flag
 * and an ID. addTail appends a segment and returns the index it was given.
 */
package mie_u.mach.robot.raytrace;

import java.util.ArrayList;

import mie_u.mach.robot.geometry.Vector2;

public class Path {
	public ArrayList<PathSeg> m_Path = new ArrayList<PathSeg>();
	public Vector2 m_p = new Vector2();
	public Vector2 m_v = new Vector2();
	public boolean	m_bFirst;
	public int		m_nID;
	
	public Path() {
	}
	
	public PathSeg get(int n) {
		return m_Path.get(n);
	}
	
	public int size() {
		return m_Path.size();
	}
	
	public int addTail(PathSeg pSeg) {
		int n = size();
		m_Path.add(pSeg);
		return n;
	}
}
