package com.syretra.ezledv2.tmp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.os.Bundle;
import android.view.View;
import android.app.Application;

import com.syretra.ezledv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PngProbeTest {
    public static class A extends AppCompatActivity {
        @Override protected void onCreate(Bundle b) { super.onCreate(b); setTheme(R.style.AppTheme); setContentView(R.layout.avt_terms_and_conditions); setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar)); }
    }
    @Test public void png() throws Exception {
        A a = Robolectric.buildActivity(A.class).setup().get();
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/probe.png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("SIZE " + root.getWidth() + "x" + root.getHeight());
    }
}
