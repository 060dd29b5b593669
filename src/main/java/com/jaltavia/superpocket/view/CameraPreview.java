/*
 * Shows a live camera preview on a SurfaceView. The constructor registers the view as its own
 * holder callback. surfaceCreated then attaches the caller's camera and starts the preview. Each
 * surfaceChanged sets the portrait rotation, then stops, re-attaches and restarts the preview. The
 * camera comes from the caller and is never opened or released here, and surfaceDestroyed leaves
 * it untouched.
 */
package com.jaltavia.superpocket.view;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

//自定义SurfaceView控件
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private Camera camera = null;
    private SurfaceHolder holder = null;

    public CameraPreview(Context context, Camera camera)
    {
        super(context);
        this.camera = camera;
        //获取SurfaceHolder对象,并与两个回调相关联
        holder = this.getHolder();
        holder.addCallback(this);
        //SURFACE_TYPE_PUSH_BUFFERS -  Surface创建时只拥有准备缓冲区，但是它的像素内容和大小将通过外部的源来实现（外部包括摄像头等）
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Calls setDisplayOrientation by reflection rather than directly. If the lookup or the
     * invocation throws, the exception is dropped and the preview keeps its current orientation.
     */
    protected void applyDisplayOrientation(android.hardware.Camera camera,
                                           int angle) {
        Method method;
        try {
            method = camera.getClass().getMethod(
                    "setDisplayOrientation", int.class);
            if (method != null)
                method.invoke(camera, angle);
        } catch (Exception e1) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                               int height)
    {
        //获得相机参数
        Camera.Parameters parameters = camera.getParameters();
        // From API 8 the preview is rotated 90 degrees for portrait. Older versions get string
        // parameters set on the camera.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO){
            applyDisplayOrientation(camera, 90);
        }
        else
        {
            //如果是竖屏
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                parameters.set("orientation","portrait");
                parameters.set("rotation",90);
            }
            //如果是横屏
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                parameters.set("orientation","landscape");
                parameters.set("rotation",90);
            }
            // Parameters are only written back on this older-platform path; the reflective path
            // above changes none of them.
            camera.setParameters(parameters);
        }
        //如果Surface不存在则返回
        if(holder.getSurface()==null)
        {
            return;
        }

        //停止camera以进行设置
        try
        {
            // The running preview is stopped before the display is attached again. Failures are
            // only logged, so the restart below still runs.
            camera.stopPreview();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            //将SurfaceHolder与camera拴到一起
            camera.setPreviewDisplay(holder);

            //打开预览
            camera.startPreview();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        try
        {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A null callback asks for one focus pass without being told its result.
            camera.autoFocus(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {

    }
}
