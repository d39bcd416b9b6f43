/*
 * Maintains an unbalanced binary search tree stored outside memory, with each node and its record
 * addressed by the same long position, so getTn and getRec are called with one value. Subclasses
 * supply storage (getTn, putTn, getRec, getRoot, putRoot) and ordering (recCompare).
 * insertRecIndex descends using EXACTLY comparison and hangs the new node under the last node it
 * visited. find, findNext, getMin, getMax and the in-order walks only read links, and the searches
 * use SIMILARY. The Pred link lets the in-order walks climb without a stack, so each inserted node
 * must carry it.
 */
package pl.com.galnolix.utilities.binarytreeindex;

public abstract class ABinaryTreeIndex {

	    /**
	     * Marks an absent link or an empty tree, matching TTreeNode.FNULL.
	     */
	    private static final long FNULL = -1;
	    private TTreeNode Tnqq = new TTreeNode();
	    private long Tmpq = 0;

	    protected abstract IIndexedRecord getRec(long positionInFile) throws EIndexException;
	    protected abstract void putTn(long pos, TTreeNode node) throws EIndexException;
	    protected abstract TTreeNode getTn(long pos) throws EIndexException;
	    protected abstract void putRoot(long pos) throws EIndexException;
	    protected abstract long getRoot() throws EIndexException;
	    /**
	     * The result describes rec1 relative to rec2; LOWER sends rec1 into the left subtree.
	     */
	    protected abstract CompareResult recCompare(IIndexedRecord rec1, IIndexedRecord rec2, CompareMethod method) throws EIndexException;

	    /**
	     * Empty tree: the new node becomes the root with every link FNULL. Otherwise the loop
	     * walks down to a free child slot of an existing node.
	     */
	    public void insertRecIndex(IIndexedRecord recToInsert, final long rec0pos) throws EIndexException {
	        long ipos = 0;
	        long root;
	        int  d1 = 0;
	        int  d2 = 0;
	        TTreeNode itn = new TTreeNode();
	        long oLeft = FNULL;
	        IIndexedRecord rin = null;

	        ipos = FNULL;
	        root = this.getRoot();
	        if (root == FNULL) {
	            this.putTn(rec0pos, itn);
	            this.putRoot(rec0pos);
	            return;
	        }

	        ipos = root;
	        while (ipos != FNULL) {
	            oLeft = ipos;
	            itn = this.getTn(ipos);
	            rin = this.getRec(ipos);

	            // d1 and d2 remember the last turn taken. Example: the root at 100 holds 50;
	            // inserting 30 at 200 gives LOWER, so ipos = Left = FNULL, d2 = 1, and the loop
	            // ends with oLeft = 100.
	            switch (this.recCompare(recToInsert, rin, CompareMethod.EXACTLY)) {

	                case LOWER :
	                    ipos = itn.Left;
	                    d1 = 0;
	                    d2 = 1;
	                    break;

	                case EQUALS :
	                    // Thrown before anything is written, so the tree is left unchanged.
	                    throw new EIndexException("Isnieje ju\u017c indeks dla takiego samego rekordu w bazie");
	                case GREATER :
	                    ipos = itn.Right;
	                    d1 = 1;
	                    d2 = 0;
	                    break;
	                default :
	                    break;
	            }
	        }

	        // After the loop, itn is the parent read at oLeft; its empty slot on the last turn now
	        // gets the new position.
	        if (d1 != 0) {
	            itn.Right = rec0pos;
	        }
	        if (d2 != 0) {
	            itn.Left = rec0pos;
	        }
	        putTn(oLeft, itn);
	        // The same object is reused as the new node, with its Pred set to the parent and both
	        // child links cleared.
	        itn.Pred = oLeft;
	        itn.Right = FNULL;
	        itn.Left = FNULL;
	        itn.eq = 0;
	        putTn(rec0pos, itn);
	        // Writes back the root read at the start; insertion never changes the root except when
	        // the tree was empty.
	        this.putRoot(root);
	    }

		/**
		 * Returns a position or -1. NORMAL returns the first matching node met on the way down.
		 * TOFIRST and TOLAST go on to the ends of a run of equal records, and past it when nothing
		 * matches.
		 */
		public long find(IIndexedRecord recToFind, SearchMethod searchMethod) throws EIndexException {

	        long ipos = 0;
	        long root;
	        TTreeNode itn = new TTreeNode();
	        CompareResult cr = CompareResult.EQUALS;
	        IIndexedRecord rin = null;
	
	        root = getRoot();
	
	        if (root == FNULL) {
	            return FNULL;
	        }
	
	        long positionOfLast = FNULL;
	        ipos = root;
	        while (ipos != FNULL) {

	            itn = getTn(ipos);
	            rin = getRec(ipos);

	            cr = recCompare(recToFind, rin, CompareMethod.SIMILARY);

	            if (searchMethod == SearchMethod.NORMAL) {
	                switch (cr) {
	                    case LOWER :
	                        ipos = itn.Left;
	                        break;
	                    case EQUALS :
	                        return ipos;
	                    case GREATER :
	                        ipos = itn.Right;
	                        break;
	                    default :
	                        break;
	                }
	            } // NORMAL SEARCH METHOD

	            // Records every node not below the key and turns left, giving the first record not
	            // below it. With keys 10, 20 and 30, searching 15 returns the position of 20.
	            if (searchMethod == SearchMethod.TOFIRST) {
	                switch (cr) {
	                    case LOWER :
	                        positionOfLast = ipos;
	                        ipos = itn.Left;
	                        break;
	                    case EQUALS :
	                        positionOfLast = ipos;
	                        ipos = itn.Left;
	                        break;
	                    case GREATER :
	                        ipos = itn.Right;
	                        break;
	                    default :
	                        break;
	                }
	            } // TO FIRST SEARCH METHOD

	            // Records every node not above the key and turns right, giving the last record not
	            // above it. With keys 10, 20 and 30, searching 25 returns the position of 20.
	            if (searchMethod == SearchMethod.TOLAST) {
	                switch (cr) {
	                    case LOWER :
	                        ipos = itn.Left;
	                        break;
	                    case EQUALS :
	                        positionOfLast = ipos;
	                        ipos = itn.Right;
	                        break;
	                    case GREATER :
	                        positionOfLast = ipos;
	                        ipos = itn.Right;
	                        break;
	                    default :
	                        break;
	                }
	            } // TO LAST SEARCH METHOD

	        } //Idziemy po strukturze

	        // A NORMAL search leaves the loop only by running off the tree, so reaching here is a
	        // miss.
	        if (searchMethod == SearchMethod.NORMAL) {
	            return -1;
	        }

	        if ((searchMethod == SearchMethod.TOFIRST) || (searchMethod == SearchMethod.TOLAST)) {
	            if (positionOfLast == FNULL) {
	                return -1;
	            }
	            return positionOfLast;
	        }

	        return ipos;
	    }

	    // Szuka najblizszy rekord po wskazanym rekordzie
	    public long findNext(IIndexedRecord recToFind, long currentPosition, SearchDirection direction) throws EIndexException {

	        // Steps one record at a time in sorted order from currentPosition, which is not itself
	        // tested. It returns the first match, or -1 once the order passes beyond where matches
	        // could be. A start of FNULL returns FNULL.
	        long ipos = currentPosition;

	        CompareResult cr = CompareResult.EQUALS;

	        while (true) {
	            if (ipos == FNULL) {
	                return FNULL;
	            }

	            switch (direction) {
	                case FORWARD :
	                    ipos = this.getNextInOrder(ipos);
	                    break;
	                case BACKWARD :
	                    ipos = this.getPrevInOrder(ipos);
	                    break;
	                default :
	                    break;
	            }

	            // ipos may be -1 here at the ends of the order, which means nothing further matches.
	            if (ipos == FNULL) {
	                return FNULL;
	            }
	            cr = this.recCompare(recToFind, this.getRec(ipos), CompareMethod.SIMILARY);

	            if (cr == CompareResult.EQUALS) {
	                return ipos;
	            }

	            // Going forward, a record above the key means every later record is above it too.
	            if ((direction == SearchDirection.FORWARD) && (cr == CompareResult.LOWER)) {
	                return -1;
	            }

	            if ((direction == SearchDirection.BACKWARD) && (cr == CompareResult.GREATER)) {
	                return -1;
	            }

	        }

	    }

	    /**
	     * Leftmost node, reached by following Left links from the root; an empty tree gives FNULL.
	     */
	    public long getMin() throws EIndexException {
	        long p = FNULL;
	        long n = 0;

	        n = getRoot();

	        while (n != FNULL) {
	            p = n;
	            n = getTn(p).Left;
	        }
	        return p;
	    }

	    /**
	     * Rightmost node, reached by following Right links; an empty tree gives FNULL.
	     */
	    public long getMax() throws EIndexException {
	        long p = FNULL;
	        long n = 0;

	        n = getRoot();

	        while (n != FNULL) {
	            p = n;
	            n = getTn(p).Right;
	        }
	        return p;
	    }

	    //Zwraca pozycje rekordu od wskazanego ktory w porzadku inorder za nim stoi
	    public long getNextInOrder(long recPos) throws EIndexException {
	        // With a right subtree, the successor is that subtree's leftmost node. Otherwise it is
	        // the first ancestor reached from its left side. For root 50 with left child 30, the
	        // successor of 30 is 50 via Pred.
	        TTreeNode tn = new TTreeNode();
	        long r = FNULL;
	        long tp = 0;
	        long prev = 0;

	        tp = recPos;
	        tn = getTn(recPos);
	        if (tn.Right != FNULL) {
	            r = tn.Right;
	            while (r != FNULL) {
	                tp = r;
	                r = getTn(r).Left;
	            }
	            return tp;
	        }

	        r = tn.Pred;
	        prev = recPos;
	        // Climbs while arriving from a right child; reaching the root this way means recPos is
	        // the maximum, which gives -1.
	        while (r != FNULL) {
	            tn = getTn(r);
	            if (tn.Left == prev) {
	                return r;
	            }
	            prev = r;
	            r = tn.Pred;
	        } // while
	        return -1;
	    }

	    //Zwraca pozycje rekordu od wskazanego ktory w porzadku inorder bezposrednio przed nim stoi
	    public long getPrevInOrder(long recPos) throws EIndexException {
	        // Mirror of getNextInOrder: the rightmost node of the left subtree, or else the first
	        // ancestor reached from its right side; -1 for the minimum.
	        TTreeNode tn = new TTreeNode();
	        long r = FNULL;
	        long tp = 0;
	        long prev = 0;

	        tp = recPos;
	        tn = getTn(recPos);
	        if (tn.Left != FNULL) {
	            r = tn.Left;
	            while (r != FNULL) {
	                tp = r;
	                r = getTn(r).Right;
	            }
	            return tp;
	        }

	        r = tn.Pred;
	        prev = recPos;
	        while (r != FNULL) {
	            tn = getTn(r);
	            if (tn.Right == prev) {
	                return r;
	            }
	            prev = r;
	            r = tn.Pred;
	        } // while
	        return -1;
	    }

	    //###   int

	    private class TInteger {
	        public int value = 0;

	        TInteger() {
	            value = 0;
	        }

	        TInteger(int aValue) {
	            value = aValue;
	        }

	        public String toString() {
	            return new Integer(value).toString();
	        }
	    }

	    //###   long

	    private class TLong {
	        public long value = 0;

	        TLong() {
	            value = 0;
	        }

	        TLong(long aValue) {
	            value = aValue;
	        }

	        public String toString() {
	            return new Long(value).toString();
	        }
	    }

	    //###   boolean

	    private class TBoolean {
	        public boolean value = false;

	        TBoolean() {
	            value = false;
	        }

	        TBoolean(boolean aValue) {
	            value = aValue;
	        }

	        public String toString() {
	            return new Boolean(value).toString();
	        }
	    }

	    /**
	     * Passed to recCompare: insertion uses EXACTLY and every search uses SIMILARY. What each
	     * one means is left to the subclass.
	     */
	    public enum CompareMethod {
	        EXACTLY,
	        SIMILARY
	    }

	    public enum SearchDirection {
	        FORWARD,
	        BACKWARD
	    }

	    public enum CompareResult {
	        EQUALS,
	        LOWER,
	        GREATER
	    }

	    public enum SearchMethod {
	        NORMAL, // Szuka dokladne miejsce w hierarchii indeksu
	        TOFIRST, // Szuka pierwsze miejsce w indeksie dla natrafionej wartosci
	        TOLAST// Szuka ostatnie miejsce w indeksie dla natrafionej wartosci
	    }
}
