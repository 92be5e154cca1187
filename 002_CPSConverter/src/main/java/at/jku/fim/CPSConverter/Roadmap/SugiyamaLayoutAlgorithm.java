package at.jku.fim.CPSConverter.Roadmap;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class implements a layouting algorithm for roadmap-like (tree-structured) graphs.
 */
public class SugiyamaLayoutAlgorithm {

    /**
     * Width of the widest level, set by fillLevels; move() only accepts grid positions from 0 to
     * gridAreaSize-1. It is never reset by perform, so each layout run needs a fresh instance.
     */
    protected int gridAreaSize;

    public SugiyamaLayoutAlgorithm()
    {
        // Starts below any possible level size so that the first level visited always sets it.
        gridAreaSize = Integer.MIN_VALUE;
    }
    /**
     * Executes the steps of the original algorithm
     * @param root the graph will be traversed starting from this node
     * @param spacing the spacing of the cells in the grid. A value of (100, 70),
     *                for example will shift independent graph elements by 100 px
     *                in the x-direction and 70 px in the y-direction.
     * @param offset grid offset; not used, the grid always starts at (0, 0).
     */
    public void perform(Node root, final Point spacing, final Point offset)
    {
        Vector levels;

        // Order matters: fillLevels attaches the wrappers that the next two steps read, and
        // layoutGraph detaches them again, so it has to run last.
        levels = fillLevels(root);
        solveEdgeCrosses(levels);
        moveToBarycenter(root, levels);
        // The offset argument is ignored here; every layout starts at (0,0).
        layoutGraph(levels, new Point(0,0), spacing);
    }

    
    /**
     * corresponds to step 1 of the algorithm description.
     * Therefore it puts each graph element into its corresponding
     * level. The hierarchy of levels finally forms a grid-like structure, 
     * where aggregation-levels define the rows and the horizontal extent
     * per aggregation-level is defined implicitly by the number of children
     *
     */
    protected Vector fillLevels(Node root) {
        Vector levels = new Vector();
        root.clearVisited();
        fillLevels(levels, 0, root);
        return levels;
    }

    protected void fillLevels(Vector levels, int level, Node node)
    {
        // Recursion goes down one level at a time, so this always appends. It runs before the
        // visited check, so a revisit one level deeper still leaves a new, possibly empty, level.
        if (levels.size()==level) {
            levels.insertElementAt(new Vector(), level);
        }
        // A node reached by several paths or through a cycle is placed only once, at the level of
        // its first depth-first visit (straight child before split child).
        if (node.isVisited()) return;
        node.setVisited();
        Vector vecForTheCurrentLevel= (Vector)levels.get(level);
        int numberForTheEntry=vecForTheCurrentLevel.size();

        CellWrapper wrapper = new CellWrapper(level, numberForTheEntry, node);
        vecForTheCurrentLevel.add(wrapper);
        node.setWrapper(wrapper);

        if (node.getStraightChild()!=null) {
            fillLevels(levels, level+1, node.getStraightChild());
        }
        if (node.getSplitChild()!=null) {
            fillLevels(levels, level+1, node.getSplitChild());
        }
        
        // Only this level's size is checked here; deeper levels are checked in their own calls.
        if (vecForTheCurrentLevel.size()>gridAreaSize)
        {
            gridAreaSize=vecForTheCurrentLevel.size();
        }        
    }
    
    /**
     * This method minimizes the total number of edge crosses in the graph.
     *  
     * The function symbolizes step 2 of the algorithm. That is, it sets 
     * the correct edge cross index for every node and sorts the nodes in the levels.
     */
    protected void solveEdgeCrosses(Vector levels)
    {
        // -1 forces at least one pass. Passes repeat until a full downward and upward sweep
        // changes no slot.
        long movementsCurrentLoop=-1;
        
        while (movementsCurrentLoop!=0)
        {
            movementsCurrentLoop=0;
            // The downward sweep pushes indicators from each level to its children; the upward
            // sweep pushes them back from the last level to the parents.
            for (int i=0; i<levels.size()-1; i++)
            {
                movementsCurrentLoop+=solveEdgeCrosses(true, levels, i);
            }

            for (int i=levels.size()-1; i>=1; i--)
            {
                movementsCurrentLoop+=solveEdgeCrosses(false, levels, i);
            }
        }
    }
    
    protected int solveEdgeCrosses(boolean down, Vector levels, int levelIndex) 
    {
        Vector currentLevel= (Vector)levels.get(levelIndex);
        int movements=0;

        // Snapshot of the order before sorting, used to count changed slots.
        Object[] levelSortBefore= currentLevel.toArray();
        
        Collections.sort(currentLevel);

        //start at the highest edge-cross-index
        for (int j=currentLevel.size()-1; j>=0; j--)
        {
            //add edge cross indicator to the parents (upwards) or children (downwards)
            CellWrapper sourceWrapper = (CellWrapper)currentLevel.get(j);
            Node sourceNode = sourceWrapper.getNode();
            if (!down)
            {
                Iterator parentIter = sourceNode.getParents();
                while (parentIter.hasNext())
                {
                    Node parent=(Node)parentIter.next();
                    CellWrapper targetWrapper = parent.getWrapper();

                    // Only parents on an earlier level are fed. Nodes without a wrapper were never
                    // reached by fillLevels.
                    if (targetWrapper != null && targetWrapper.getLevel() < levelIndex)
                    {
                        targetWrapper.addToEdgeCrossesIndicator(sourceWrapper.getEdgeCrossesIndicator());
                    }
                }
            }
            else
            {
                if (sourceNode.getStraightChild() != null)
                {
                    CellWrapper targetWrapper = sourceNode.getStraightChild().getWrapper();
                    if (targetWrapper != null && targetWrapper.getLevel() > levelIndex)
                    {
                        targetWrapper.addToEdgeCrossesIndicator(sourceWrapper.getEdgeCrossesIndicator());
                    }
                }
                if (sourceNode.getSplitChild() != null)
                {
                    CellWrapper targetWrapper = sourceNode.getSplitChild().getWrapper();
                    if (targetWrapper != null && targetWrapper.getLevel() > levelIndex)
                    {
                        targetWrapper.addToEdgeCrossesIndicator(sourceWrapper.getEdgeCrossesIndicator());
                    }
                }
            }
        }
        // Counts slots whose indicator value differs after sorting. Swapping two entries with
        // equal indicators counts as no movement.
        for (int j=0; j<levelSortBefore.length; j++)
        {
            if (((CellWrapper)levelSortBefore[j]).getEdgeCrossesIndicator() != ((CellWrapper)currentLevel.get(j)).getEdgeCrossesIndicator())
            {
                movements++;
            }
        }
        return movements;
    }    

    
    /**
     * Now that the graph elements are sorted in every level,
     * the concrete x position of each of them has to be calculated.
     */
    protected void moveToBarycenter(Node root, Vector levels) {
        // give root higher priority in order to prevent the root from
        // moving to any direction, if same barycenter is detected.
        CellWrapper currentwrapper=root.getWrapper();
        // The root gains one priority step for each child on another level, so it wins ties in
        // move().
        if (root.getStraightChild() != null)
        {
            Node neighborNode=root.getStraightChild();
            if (neighborNode!=root) // filter cycles
            {
                CellWrapper neighborWrapper= neighborNode.getWrapper();
                if (currentwrapper!=null && neighborWrapper!=null && currentwrapper.getLevel() != neighborWrapper.getLevel()) {
                    currentwrapper.incrementPriority();
                }
            }
        }
        if (root.getSplitChild()  != null)
        {
            Node neighborNode=root.getSplitChild();
            if (neighborNode!=root)
            {
                CellWrapper neighborWrapper= neighborNode.getWrapper();
                if (currentwrapper!=null && neighborWrapper!=null && currentwrapper.getLevel() != neighborWrapper.getLevel()) {
                    currentwrapper.incrementPriority();
                }
            }
        }

        //assign initial grid positions
        for (int j=0; j < levels.size(); j++)
        {
            Vector level=(Vector)levels.get(j);
            for (int i=0; i < level.size(); i++)
            {
                CellWrapper wrapper=(CellWrapper) level.get(i);
                // The first entry gets the lowest position. For example, a level of 3 gets 0, 1,
                // 2.
                wrapper.setGridPosition(i);
            }
        }

        long movementsCurrentLoop=-1;
        // Same stop rule as solveEdgeCrosses: repeat the downward and upward sweeps until nothing
        // moves.
        while (movementsCurrentLoop!=0)
        {
            movementsCurrentLoop=0;
            for (int i = 1; i < levels.size(); i++)
            {
                movementsCurrentLoop+=moveToBarycenter(levels, i);
            }
            for (int i = levels.size()-1; i >= 0; i--) // move to barycenter
            {
                movementsCurrentLoop+=moveToBarycenter(levels,i);
            }
        }
    }
    
    /**
     * The barycenter is taken over the straight and split children only. Children that are the
     * node itself, on the same level, or without a wrapper are left out. With no such children the
     * node stays put.
     */
    protected int moveToBarycenter(Vector levels, int levelIndex)
    {
        //count of nodes connected to n, times positions of those positions
        int movements=0;
        Vector currentLevel= (Vector)levels.get(levelIndex);

        //go through all nodes of this level
        for (int currentIndexInTheLevel=0; currentIndexInTheLevel<currentLevel.size(); currentIndexInTheLevel++)
        {
            float gridPositionsSum=0;
            float countNodes=0;
            CellWrapper sourceWrapper=(CellWrapper)currentLevel.get(currentIndexInTheLevel);

            Node node=sourceWrapper.getNode();
            if (node.getStraightChild() != null)
            {
                Node neighborNode= node.getStraightChild();
                CellWrapper targetWrapper = neighborNode.getWrapper();
                if (targetWrapper!=sourceWrapper && targetWrapper != null && targetWrapper.getLevel() != levelIndex)
                {
                    gridPositionsSum+=(float)targetWrapper.getGridPosition();
                    countNodes+=1;
                }
            }
            if (node.getSplitChild() != null)
            {
                Node neighborNode=node.getSplitChild();
                CellWrapper targetWrapper = neighborNode.getWrapper();
                if (targetWrapper!=sourceWrapper && targetWrapper != null && targetWrapper.getLevel() != levelIndex)
                {
                    gridPositionsSum+=(float)targetWrapper.getGridPosition();
                    countNodes+=1;
                }
            }
            
            if (countNodes>0)
            {
                float tmp=gridPositionsSum/countNodes;                
                // Rounds half up. For example, children at 2 and 3 give 2.5, which becomes 3.
                int newGridPosition=java.lang.Math.round(tmp);

                boolean toRight=newGridPosition> sourceWrapper.getGridPosition();
                boolean moved=true;

                // Steps one cell at a time and gives up as soon as a step is blocked.
                while (newGridPosition!=sourceWrapper.getGridPosition() && moved)
                {
                    moved=move(toRight, currentLevel, currentIndexInTheLevel, sourceWrapper.getPriority());
                    if (moved) {
                        movements++;
                    }
                }
            }
        }
        return movements;
    }

    /**
     * Assumes that list order within the level matches grid order, so the neighbour in the moving
     * direction is the next list index.
     */
    protected boolean move(boolean toRight, Vector currentLevel, int currentIndexInTheLevel, int currentPriority)
    {
        CellWrapper currentWrapper= (CellWrapper) currentLevel.get(currentIndexInTheLevel);
        boolean moved=false;
        
        int neighborIndexInTheLevel=currentIndexInTheLevel+((toRight)?1:-1);
        int newGridPosition=currentWrapper.getGridPosition()+((toRight)?1:-1);
        
        //check, whether new grid position would still be on a free cell in the grid
        if (newGridPosition>=0 && newGridPosition<gridAreaSize)
        {

            // The first or last entry has no neighbour on that side, so only the grid bounds limit
            // it.
            if ((toRight && currentIndexInTheLevel==currentLevel.size()-1) || (!toRight && currentIndexInTheLevel==0))
            {
                moved=true;
            }
            else
            {
                CellWrapper neighborWrapper= ((CellWrapper)currentLevel.get(neighborIndexInTheLevel));
                int neighborPriority=neighborWrapper.getPriority();

                //on the new grid position, there is already an entry
                if (neighborWrapper.getGridPosition()==newGridPosition)
                {
                    // a neighbor of equal or higher priority cannot be pushed aside
                    if (neighborPriority >= currentPriority) 
                    {
                        return false;
                    }
                    else
                    {
                        // The push carries the original mover's priority, so a chain stops at the
                        // first entry with equal or higher priority. If the push fails, this entry
                        // stays too.
                        moved=move(toRight, currentLevel, neighborIndexInTheLevel, currentPriority);
                    }
                }
                else
                {
                    moved=true;
                }
            }

            if (moved) {
                currentWrapper.setGridPosition(newGridPosition);
            }
        }
        return moved;
    }

    /**
     * This methods calculates the new x positions in pixels 
     * given the already calculated grid cell.
     */
    protected void layoutGraph(Vector levels, Point min, Point spacing) {
        int rowCellCount=0;
        for (; rowCellCount < levels.size(); rowCellCount++)
        {
            Vector level=(Vector)levels.get(rowCellCount);

            int colCellCount=0;
            for (; colCellCount<level.size(); colCellCount++)
            {
                CellWrapper wrapper=(CellWrapper)level.get(colCellCount);
                Node view=wrapper.getNode();
                // Removing the wrappers and visited flags lets the same nodes go through
                // fillLevels again. The node is read before setNode(null) removes the link.
                view.setWrapper(null);
                view.clearVisited();
                wrapper.setNode(null);
                Rectangle bounds= new Rectangle();
                // For example, spacing (100,100), grid position 3 and row 2 give (300,200).
                bounds.x= min.x+spacing.x*wrapper.getGridPosition();
                bounds.y= min.y+spacing.y*rowCellCount;

                view.setPos(new Point(bounds.x, bounds.y));
            }
        }
    }

}
