/*
 * Draws a vertical column of evenly spaced circular nodes joined by line segments, highlights one
 * of them, and reports which node a tap lands on. The node count and radii come from XML
 * attributes in the three-argument constructor. onDraw recomputes nodeSpacing from the view
 * height, and findNodeAt reuses that value to map a touch's y coordinate to a node index.
 * activeNode is shared by drawing, touch handling and setActiveNode, and each change to it calls
 * invalidate so the highlight is redrawn.
 */
package net.veldanor.hustpass.electricity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AssemblyLineView extends View {

    private int nodeOuterRadius = 30;
    private int nodeInnerRadius = 25;
    /**
     * -1 when the attribute is absent, which makes onDraw draw nothing and makes findNodeAt and
     * setActiveNode reject every index; the one-argument constructor reads no attributes, so there
     * it stays 0 and the node loops never run.
     */
    private int nodeNum;

    private Paint linePaint;
    private Paint ringPaint;
    private Paint nodePaint;

    /**
     * Index of the highlighted node; it becomes -1 after a tap that hits no node.
     */
    private int activeNode = 0;

    private int lineWidth = 3;
    /**
     * Set only in onDraw, so before the first draw it is 0, every tap band starts at the top
     * padding, and node 0 is always the first match.
     */
    private int nodeSpacing;

    private OnNodeClickListener nodeClickListener;

    public AssemblyLineView(Context context) {
        super(context);
    }

    public AssemblyLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssemblyLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AssemblyLineView);
        nodeNum = typedArray.getInt(R.styleable.AssemblyLineView_nodeNum, -1);
        nodeOuterRadius = typedArray.getDimensionPixelSize(R.styleable.AssemblyLineView_nodeOuterRadius, nodeOuterRadius);
        nodeInnerRadius = typedArray.getDimensionPixelSize(R.styleable.AssemblyLineView_nodeInnerRadius, nodeInnerRadius);
        typedArray.recycle();

        initPaints();
    }

    /**
     * 找到与坐标相应的节点
     */
    private int findNodeAt(int x, int y) {
        // x is ignored; node i owns the band from paddingTop + i * nodeSpacing down 2 *
        // nodeOuterRadius pixels, e.g. padding 10, spacing 157 and radius 30 give node 1 the band
        // 167 to 227. Where bands overlap, the lower index wins because the loop stops at the
        // first match.
        int clickedNode = -1;
        int deltaY;
        for (int i = 0; i < nodeNum; i++) {
            deltaY = getPaddingTop() + i * nodeSpacing;
            if (y >= deltaY && y <= deltaY + nodeOuterRadius * 2) {
                clickedNode = i;
                break;
            }
        }
        return clickedNode;
    }

    private void initPaints() {
        //初始化看线的画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getResources().getColor(R.color.colorPrimary));
        linePaint.setStrokeWidth(lineWidth);

        //初始化圆环的画笔
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(getResources().getColor(R.color.colorPrimary));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(lineWidth);

        //初始化结点的画笔
        nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nodePaint.setColor(getResources().getColor(R.color.colorPrimary));
        nodePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int deltaY;
        int startY;
        int lineLength;

        int topMargin = lineWidth + getPaddingTop();
        int bottomMargin = lineWidth + getPaddingBottom();

        if (nodeNum != -1) {
            startY = topMargin + nodeOuterRadius;

            // Spreads the node centres evenly between the first and last, e.g. height 400, margins
            // 13 each and radius 30 give (400-26-60)/2 = 157 for three nodes. A single node has no
            // gap, so it divides by 1.
            nodeSpacing = (getHeight() - topMargin - bottomMargin - nodeOuterRadius * 2) / Math.max(nodeNum - 1, 1);
            // deltaY starts at the bottom of the first node's outer circle and lineLength spans
            // the gap to the top of the next one, e.g. 157 - 60 = 97 pixels; the loop adds one
            // connector fewer than there are nodes.
            deltaY = topMargin + nodeOuterRadius * 2;
            lineLength = nodeSpacing - nodeOuterRadius * 2;

            for (int circleNum = 0; circleNum < nodeNum; circleNum++) {
                // The active node gets an outer ring and a yellow core; the others get a filled
                // core plus stubs from the inner to the outer radius on each side that meets a
                // connector, only downward for the first and only upward for the last. A single
                // node takes the first-node branch.
                if (circleNum == activeNode) {
                    canvas.drawCircle(getWidth() / 2, startY, nodeOuterRadius, ringPaint);
                    nodePaint.setColor(getResources().getColor(R.color.colorYellow));
                    canvas.drawCircle(getWidth() / 2, startY, nodeInnerRadius, nodePaint);
                } else {
                    if (circleNum == 0) {
                        // The colour is reset for each inactive node because the active branch
                        // leaves nodePaint yellow.
                        nodePaint.setColor(getResources().getColor(R.color.colorPrimary));
                        canvas.drawCircle(getWidth() / 2, startY, nodeInnerRadius, nodePaint);
                        canvas.drawLine(getWidth() / 2, startY + nodeInnerRadius, getWidth() / 2, startY + nodeOuterRadius, linePaint);
                    } else if (circleNum == nodeNum - 1) {
                        nodePaint.setColor(getResources().getColor(R.color.colorPrimary));
                        canvas.drawCircle(getWidth() / 2, startY, nodeInnerRadius, nodePaint);
                        canvas.drawLine(getWidth() / 2, startY - nodeInnerRadius, getWidth() / 2, startY - nodeOuterRadius, linePaint);
                    } else {
                        nodePaint.setColor(getResources().getColor(R.color.colorPrimary));
                        canvas.drawCircle(getWidth() / 2, startY, nodeInnerRadius, nodePaint);
                        canvas.drawLine(getWidth() / 2, startY - nodeInnerRadius, getWidth() / 2, startY - nodeOuterRadius, linePaint);
                        canvas.drawLine(getWidth() / 2, startY + nodeInnerRadius, getWidth() / 2, startY + nodeOuterRadius, linePaint);
                    }
                }
                startY += nodeSpacing;

                if (circleNum != nodeNum - 1) {
                    canvas.drawLine(getWidth() / 2, deltaY, getWidth() / 2, deltaY + lineLength, linePaint);
                    deltaY += nodeSpacing;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (action == MotionEvent.ACTION_UP) {
            int clickedNode = findNodeAt(x, y);
            // A tap between nodes sets activeNode to -1, so nothing is highlighted.
            activeNode = clickedNode;
            invalidate();
            if (clickedNode != -1 && nodeClickListener != null) {
                nodeClickListener.onNodeClick(this, clickedNode);
            }
            Log.d("AssemblyLineView", clickedNode + "");
        }
        // Returning true for every event keeps the gesture coming to this view after ACTION_DOWN,
        // which is what lets ACTION_UP arrive here.
        return true;
    }

    public void setActiveNode(int activeNode) {
        // Indices outside 0 to nodeNum - 1 are ignored and keep the current highlight, unlike a
        // tap that misses.
        if (activeNode >= 0 && activeNode < nodeNum) {
            this.activeNode = activeNode;
            invalidate();
        }
    }

    public void setOnNodeClickListener(OnNodeClickListener nodeClickListener) {
        this.nodeClickListener = nodeClickListener;
    }

}
