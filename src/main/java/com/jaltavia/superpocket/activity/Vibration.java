package com.jaltavia.superpocket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jaltavia.superpocket.R;
import com.jaltavia.superpocket.service.VibrationService;

/**
 * Massager: the phone vibrates for the chosen length once every chosen period, until stopped.
 */
public class Vibration extends BaseToolbarActivity {
    EditText periodText;
    EditText lengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration);
        periodText = (EditText) findViewById(R.id.editText_period);
        lengthText = (EditText) findViewById(R.id.editText_length);
    }

    //开始振动
    public void button_start_OnClick(View view) {
        // An empty field sends 0, which the service refuses with its own message.
        Intent intent = new Intent(this, VibrationService.class);
        intent.putExtra("time1", readMillis(periodText));
        intent.putExtra("time2", readMillis(lengthText));
        startService(intent);
    }

    //停止振动
    public void button_stop_OnClick(View view) {
        stopService(new Intent(this, VibrationService.class));
    }

    private int readMillis(EditText field) {
        String text = field.getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
