/*
 * Tree node whose links are storage positions, with FNULL (-1) for none. clear resets all five
 * fields, duplicate copies them, and isLeaf is true when both child links are FNULL.
 */
package pl.com.galnolix.utilities.binarytreeindex;

public class TTreeNode {
public static final long FNULL = -1;

public long		Left;
public long     Right;
/**
 * Position of the parent, used by the in-order walks to climb.
 */
public long     Pred;
public int      eq;
public int		mark;

public TTreeNode() {
	clear();
}

public void clear() {
	Pred   = FNULL;
	Right  = FNULL;
	Left   = FNULL;
	eq     = 0;
	mark   = 0;
}

public TTreeNode duplicate() {
	TTreeNode n = new TTreeNode();
	n.Left  = this.Left;
	n.Right = this.Right;
	n.Pred  = this.Pred;
	n.eq    = this.eq;
	n.mark  = this.mark;
	return n;	
}

public boolean isLeaf()
{
 if ( ( Left == FNULL)  && (Right == FNULL) )
   return true;
 return false;
}
}
