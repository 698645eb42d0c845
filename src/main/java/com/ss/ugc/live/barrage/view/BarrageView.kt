/*
 * Stacks BarrageController layers on one View and passes drawing and touches to them. Controllers
 * draw in list order after the view's own content, so later ones paint on top. cleanBarrage sends
 * onClean to each controller. A gesture belongs to whichever controller first accepts its
 * ACTION_DOWN.
 */
package com.ss.ugc.live.barrage.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.ss.ugc.live.barrage.controller.BarrageController

class BarrageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context,attrs,defStyleAttr){

    /**
     * List position sets both draw order and which controller gets the first chance at
     * ACTION_DOWN.
     */
    private val controllers = ArrayList<BarrageController>()
    private var currentController:BarrageController? = null

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        for (controller in controllers) {
            controller.draw(canvas)
        }
    }

    @JvmOverloads
    fun addController(controller: BarrageController?, index:Int = controllers.size){
        controller ?: return
        if(index > controllers.size || index < 0){
            throw ArrayIndexOutOfBoundsException()
        }
        controllers.add(index,controller)
    }

    fun cleanBarrage(){
        for (controller in controllers) {
            controller.onClean()
        }
    }

    // The controller that accepts ACTION_DOWN receives the rest of the gesture.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action){
            MotionEvent.ACTION_DOWN ->{
                for (controller in controllers) {
                    if(controller.onTouchEvent(event)){
                        currentController = controller
                        return true
                    }
                }
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_MOVE -> {
                return currentController?.onTouchEvent(event)?:super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP ->{
                val controller = currentController
                // The owner is cleared before dispatch, so the next gesture starts with no owner
                // even if this controller throws.
                currentController = null
                if (controller != null) {
                    return controller.onTouchEvent(event)
                }
            }
        }
        return super.onTouchEvent(event)

    }

}
