/*
 * Builds a smooth stroke from touch points by interpolating subdivision. addPoint appends the
 * input point, drops the curve's last segment and re-subdivides the last three input points,
 * adding single passes until no new gap exceeds the brush size; each curve node keeps its
 * cumulative arc length in distance. addPoint holds both the object monitor and the public lock
 * semaphore while it edits the list that getCurveNodes returns.
 */
package com.dalviza.melribex.creation.beatbrushes;

import android.graphics.PointF;

import com.dalviza.melribex.render.renderGraph.BeatBrushParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class BeatBrushPath {
    /**
     * Four passes turn n nodes into 16(n-1)+1, so 4 nodes become 49.
     */
    private static int subdivisions = 4;


    public final int colorIndex;
    public int brushType;
    private List<BeatBrushPathNode> inputNodes = null;
    private List<BeatBrushPathNode> curveNodes = null;
    /**
     * Largest gap allowed between new curve nodes; the path constructor keeps the default of 1.
     */
    private float segmentThreshold = 1.f;
    public Semaphore lock = new Semaphore(1);
    public BeatBrushParams params;
    private int refinementLevel = 0;

    public BeatBrushPath(int colorIndex, int brushType){
        this.colorIndex = colorIndex;
        inputNodes = new ArrayList<BeatBrushPathNode>();
        curveNodes = new ArrayList<BeatBrushPathNode>();
        params = BeatBrushParams.ofPreset(brushType);
        segmentThreshold = params.size;
        this.brushType = brushType;
    }

    /**
     * Only the first constructor creates the input list that addPoint appends to.
     */
    public BeatBrushPath(List<PointF> path, int colorIndex, int brushType){
        this.colorIndex = colorIndex;
        curveNodes = new ArrayList<BeatBrushPathNode>();
        for (PointF point: path) {
            curveNodes.add(new BeatBrushPathNode(point));
        }

        float totalDistance = 0;
        for(int i=1; i<curveNodes.size(); i++) {
            BeatBrushPathNode p1 = curveNodes.get(i-1), p2 = curveNodes.get(i);
            totalDistance += (float) Math.sqrt( Math.pow(p2.point.x-p1.point.x, 2) + Math.pow(p2.point.y-p1.point.y, 2) );
            p2.distance = totalDistance;
        }
        params = BeatBrushParams.ofPreset(brushType);
        this.brushType = brushType;
    }

    public class BeatBrushPathNode{
        public PointF point;
        public float distance;

        public BeatBrushPathNode(PointF point) {
            this.point = point;
            this.distance = 0;
        }
    }

    /**
     * Adds a new point to the path. The trailing control points are subdivided again,
     * refining further until no segment is longer than the brush's threshold.
     * @param point the new input point
     */
    public synchronized final void addPoint(final PointF point) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Four copies give the first subdivision a full neighbour window; equal points subdivide
        // to equal points, so the first call yields 49 nodes on one spot.
        if (inputNodes.size()==0) {
            inputNodes.add(new BeatBrushPathNode(point));
            inputNodes.add(new BeatBrushPathNode(point));
            inputNodes.add(new BeatBrushPathNode(point));
            inputNodes.add(new BeatBrushPathNode(point));
        } else {
            inputNodes.add(new BeatBrushPathNode(point));
        }
        if (curveNodes.size() == 0) {
            curveNodes = subdivide(subdivisions, inputNodes);

            //calculate distances for threshold testing
            float totalDistance = 0;
            for(int i=1; i<curveNodes.size(); i++) {
                BeatBrushPathNode p1 = curveNodes.get(i-1), p2 = curveNodes.get(i);
                totalDistance += (float) Math.sqrt( Math.pow(p2.point.x-p1.point.x, 2) + Math.pow(p2.point.y-p1.point.y, 2) );
                p2.distance = totalDistance;
            }
            refinementLevel = subdivisions;

        } else {
            //Remove some path vertices so we can subdivide again
            int lastVertices = (2 << (refinementLevel-1) )+ 1;
            // The tail's last segment, counting its start node, has 2^level+1 nodes: at level 4
            // that is 17, so a 49-node curve keeps indices 0 to 31, and the new window, which
            // starts at the old index 32, is appended after them.
            int start = curveNodes.size() - lastVertices;
            int end = curveNodes.size();
            curveNodes.subList(start, end).clear();

            //Get some input node for the subdivision problem
            List<BeatBrushPathNode> inputVertices = inputNodes.subList(inputNodes.size() - 3, inputNodes.size());
            // The window is the removed segment's start, the previous newest point and the new
            // one, so that segment is rebuilt with the new point as its neighbour.
            List<BeatBrushPathNode> curvePoints = null;
            boolean refineFurther = true;
            int nSubdivisions = 0;
            while (refineFurther) {
                float totalDistance = curveNodes.get(curveNodes.size() - 1).distance;
                BeatBrushPathNode p1, p2;
                p1 = curveNodes.get(curveNodes.size() - 1);
                // Later passes subdivide the previous result once more, so nSubdivisions counts
                // all passes and becomes refinementLevel for the next call's removal.
                if (nSubdivisions == 0) {
                    nSubdivisions = subdivisions;
                    curvePoints = subdivide(nSubdivisions, inputVertices);
                } else {
                    nSubdivisions++;
                    curvePoints = subdivide(1, inputVertices);
                }
                refineFurther = false;
                for(int i=0; i<curvePoints.size(); i++){
                    p2 = curvePoints.get(i);
                    float currentDistance = (float) Math.sqrt( Math.pow(p2.point.x-p1.point.x, 2) + Math.pow(p2.point.y-p1.point.y, 2) );
                    totalDistance += currentDistance;
                    p2.distance = totalDistance;
                    // The gap before index 0 joins onto the kept curve, so only gaps inside the
                    // new tail force another pass.
                    if (currentDistance > segmentThreshold && i>0)
                        refineFurther = true;
                    p1=p2;
                }
                if (refineFurther)
                    inputVertices = curvePoints;
            }
            refinementLevel = nSubdivisions;
            if(curvePoints != null)
                curveNodes.addAll(curvePoints);

        }

        lock.release();
    }

    /**
     * Each pass keeps the nodes at even output indices and inserts one node between each pair, so
     * n nodes become 2n-1.
     */
    private List<BeatBrushPathNode> subdivide(int subdivisions, List<BeatBrushPathNode> inputNodes) {
        List<BeatBrushPathNode> inNodes, outNodes;
        inNodes = inputNodes;
        List<PointF> edges;

        while (subdivisions>0) {
            int inSize = inNodes.size();
            int outSize = inSize * 2 - 1;

            edges = new ArrayList<PointF>(inSize);
            outNodes = new ArrayList<BeatBrushPathNode>(outSize);

            for (int i=0; i<inSize; i++) {
                int nextPointIndex = i+1;
                int peviousPointIndex = i-1;
                // End nodes stand in for their missing neighbour.
                if(i==inSize-1)
                    nextPointIndex = inSize-1;
                if(i==0)
                    peviousPointIndex = 0;
                float tempX = (float) (0.25 * inNodes.get(i).point.x + (-0.125) * inNodes.get(peviousPointIndex).point.x + (-0.125) * inNodes.get(nextPointIndex).point.x);
                float tempY = (float) (0.25 * inNodes.get(i).point.y + (-0.125) * inNodes.get(peviousPointIndex).point.y + (-0.125) * inNodes.get(nextPointIndex).point.y);
                edges.add(i, new PointF(tempX, tempY));
            }
            for (int i=0; i<outSize; i++){
                if(i%2 == 0 ) {
                    // Because node objects are reused, input nodes sit in the curve and have their
                    // distance overwritten.
                    BeatBrushPathNode cpc = inNodes.get(i/2);
                    outNodes.add(i, cpc);
                }
                else {
                    int index1 = (i-1)/2;
                    int index2 = index1+1;
                    PointF pt = new PointF();
                    // Expanded, this is 9/16 of the pair minus 1/16 of their outer neighbours; for
                    // x = 0, 1, 2, 3 both edges are 0 and the point between 1 and 2 is 1.5.
                    pt.x = 0.5f * (inNodes.get(index1).point.x + inNodes.get(index2).point.x) + 0.5f * (edges.get(index1).x + edges.get(index2).x);
                    pt.y = 0.5f * (inNodes.get(index1).point.y + inNodes.get(index2).point.y) + 0.5f * (edges.get(index1).y + edges.get(index2).y);
                    outNodes.add(i, new BeatBrushPathNode(pt));
                }
            }
            inNodes = outNodes;
            subdivisions --;
        }

        return inNodes;
    }

    public final synchronized ArrayList<BeatBrushPathNode> getCurveNodes() {
        // Returns the live list that addPoint trims and extends, so readers can hold lock to see a
        // whole update.
        return (ArrayList<BeatBrushPathNode>) curveNodes;
    }
}
