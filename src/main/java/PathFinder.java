/**
 * Finds a shortest four-direction route on TileMap2D with A*. The open list is a binary min-heap
 * ordered by the total in slot 5, and the closed list is an append-only array whose indexes serve
 * as parent links. findPath pops the cheapest open node into the closed list and stops when that
 * node is the goal. Otherwise it offers the node's up, down, left and right neighbours through
 * relaxOpen and isNotClosed before pushOpen adds them. The route is rebuilt by following parent
 * indexes back to the node with zero cost, and both lists are dropped after each call.
 */
public final class PathFinder
{
    /**
     * startX and startY are overwritten with the goal once a path is found.
     */
    private int startX;
    private int startY;
    private int goalX;
    private int goalY;
    // nodes are {x, y, cost so far, heuristic, parent index in closedList, total}
    private int[][] openList;
    private int[][] closedList;
    private int[][] pathList;
    
    /**
     * Returns the nodes from start to goal inclusive, or an empty array when the open heap runs
     * out first. A start equal to the goal gives a one-node path, because the first popped node
     * already matches and its cost is 0.
     */
    public final int[][] findPath(final int startX, final int startY, final int goalX, final int goalY) {
        this.startX = startX;
        this.startY = startY;
        this.goalX = goalX;
        this.goalY = goalY;
        this.pathList = new int[0][];
        // The heap is 1-based: slot 0 holds an empty placeholder, so a node at i has children 2i
        // and 2i+1 and parent i/2.
        this.openList = new int[2][];
        final int heuristic = this.heuristic(this.startX, this.startY);
        this.openList[0] = new int[0];
        this.openList[1] = new int[] { this.startX, this.startY, 0, heuristic, 0, heuristic };
        this.closedList = new int[0][];
        // A length of 1 means only the placeholder is left, so the heap is empty.
        while (this.openList.length > 1) {
            this.closedList = growArray(this.closedList, this.closedList.length, 1);
            this.closedList[this.closedList.length - 1] = this.openList[1];
            // Moves the last leaf to the root, then drops the last slot before restoring order.
            this.openList[1] = this.openList[this.openList.length - 1];
            this.openList = growArray(this.openList, this.openList.length - 1, -1);
            // restore the heap order from the root down
            int node = 1;
            final int last = this.openList.length - 1;
            // The loop runs while at least a left child exists. A node that has only a left child
            // is compared with that child alone.
            while ((node << 1) <= last) {
                final int left = node << 1;
                // On equal totals the right child is chosen, since the test uses strict less-than.
                final int smaller = (left + 1 > last || this.openList[left][5] < this.openList[left + 1][5]) ? left : left + 1;
                if (this.openList[node][5] <= this.openList[smaller][5]) {
                    break;
                }
                final int[] swap = this.openList[node];
                this.openList[node] = this.openList[smaller];
                this.openList[smaller] = swap;
                node = smaller;
            }
            if (this.closedList[this.closedList.length - 1][0] == this.goalX && this.closedList[this.closedList.length - 1][1] == this.goalY) {
                this.pathList = growArray(this.pathList, 0, 1);
                this.pathList[this.pathList.length - 1] = this.closedList[this.closedList.length - 1];
                // Prepends parents until it reaches the start, the only node whose cost so far is
                // 0, because every other node costs at least 10.
                while (this.pathList[0][2] != 0) {
                    this.pathList = growArray(this.pathList, 0, 1);
                    this.pathList[0] = this.closedList[this.pathList[1][4]];
                }
                this.startX = this.goalX;
                this.startY = this.goalY;
                this.openList = null;
                this.closedList = null;
                return this.pathList;
            }
            final int current = this.closedList.length - 1;
            final int currentX = this.closedList[current][0];
            final int currentY = this.closedList[current][1];
            int neighbor;
            // The && chain short-circuits: relaxOpen updates an already open cell and isNotClosed
            // is never asked about it. A closed cell is skipped only after relaxOpen finds it is
            // not open.
            if ((neighbor = currentY - 1) >= 0 && isWalkable(currentX, neighbor) && this.relaxOpen(currentX, neighbor, current) && this.isNotClosed(currentX, neighbor)) {
                this.pushOpen(currentX, neighbor, current);
            }
            // y is bounded by the map's rows and x by its cols.
            if ((neighbor = currentY + 1) < TileMap2D.getInstance().rows && isWalkable(currentX, neighbor) && this.relaxOpen(currentX, neighbor, current) && this.isNotClosed(currentX, neighbor)) {
                this.pushOpen(currentX, neighbor, current);
            }
            if ((neighbor = currentX - 1) >= 0 && isWalkable(neighbor, currentY) && this.relaxOpen(neighbor, currentY, current) && this.isNotClosed(neighbor, currentY)) {
                this.pushOpen(neighbor, currentY, current);
            }
            if ((neighbor = currentX + 1) < TileMap2D.getInstance().cols && isWalkable(neighbor, currentY) && this.relaxOpen(neighbor, currentY, current) && this.isNotClosed(neighbor, currentY)) {
                this.pushOpen(neighbor, currentY, current);
            }
        }
        this.openList = null;
        this.closedList = null;
        return this.pathList;
    }
    
    // returns false when the cell is already open, after lowering its cost if this route is cheaper
    private final boolean relaxOpen(final int x, final int y, final int parent) {
        // Scans down to index 1, skipping the placeholder.
        for (int i = this.openList.length - 1; i > 0; --i) {
            if (this.openList[i][0] == x && this.openList[i][1] == y) {
                final int movementCost = this.movementCost(x, y, parent);
                if (movementCost < this.openList[i][2]) {
                    this.openList[i][2] = movementCost;
                    this.openList[i][4] = parent;
                    this.openList[i][5] = this.openList[i][2] + this.openList[i][3];
                    // A lower cost only lowers the total, so sifting up is enough to restore heap
                    // order.
                    this.siftUp(i);
                }
                return false;
            }
        }
        return true;
    }
    
    private final boolean isNotClosed(final int x, final int y) {
        for (int i = this.closedList.length - 1; i >= 0; --i) {
            if (this.closedList[i][0] == x && this.closedList[i][1] == y) {
                return false;
            }
        }
        return true;
    }
    
    private static boolean isWalkable(final int x, final int y) {
        try {
            // The tile map is queried with y first, then x, each cut to short.
            return TileMap2D.getInstance().isWalkable((short)y, (short)x);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Draw.printLineDebug(new StringBuffer().append(x).append("行列出错").append(y).append("----------------------------").toString());
            return true;
        }
    }
    
    /**
     * parent must be an index into closedList; findPath passes the node it has just closed.
     */
    private final void pushOpen(final int x, final int y, final int parent) {
        this.openList = growArray(this.openList, this.openList.length, 1);
        final int movementCost = this.movementCost(x, y, parent);
        final int heuristic = this.heuristic(x, y);
        this.openList[this.openList.length - 1] = new int[] { x, y, movementCost, heuristic, parent, movementCost + heuristic };
        this.siftUp(this.openList.length - 1);
    }
    
    private final void siftUp(int i) {
        // Example: a node at 5 is compared with 2, then with 1. It stops early once its total is
        // not below its parent's.
        while (i > 1) {
            final int parent = i >> 1;
            if (this.openList[i][5] >= this.openList[parent][5]) {
                break;
            }
            final int[] swap = this.openList[i];
            this.openList[i] = this.openList[parent];
            this.openList[parent] = swap;
            i = parent;
        }
    }
    
    private final int movementCost(final int x, final int y, final int parent) {
        final int parentX = this.closedList[parent][0];
        final int parentY = this.closedList[parent][1];
        final int parentCost = this.closedList[parent][2];
        // Cost grows by 14 when both coordinates differ from the parent and by 10 otherwise. The
        // neighbours findPath offers differ in one coordinate, so each step adds 10.
        if (parentX - x != 0 && parentY - y != 0) {
            return parentCost + 14;
        }
        return parentCost + 10;
    }
    
    private final int heuristic(final int x, final int y) {
        // Manhattan distance in the same units: from (1,1) toward goal (4,3) it is 3*10 + 2*10 =
        // 50.
        return Math.abs(this.goalX - x) * 10 + Math.abs(this.goalY - y) * 10;
    }
    
    // inserts (delta > 0) or removes (delta < 0) slots at the given index
    public static final int[][] growArray(final int[][] array, final int index, final int delta) {
        // Example: length 3, index 0, delta 1 gives length 4, with slot 0 null and the old items
        // in slots 1 to 3. Index 1 with delta -1 drops the item at 1.
        final int[][] resized = new int[array.length + delta][];
        System.arraycopy(array, 0, resized, 0, index);
        if (delta > 0) {
            System.arraycopy(array, index, resized, index + delta, array.length - index);
        }
        else {
            System.arraycopy(array, index - delta, resized, index, array.length + delta - index);
        }
        return resized;
    }
}
