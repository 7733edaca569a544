/*
 * Screen for changing the signed-in user's password. A click validates both fields, then
 * changePassword posts the hashed values on a worker thread with the stored access token.
 * runOnUiThread reports the result, and the screen closes only on success.
 */
package com.pritalio.soil.monitoring.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.pritalio.io.utils.InputValidate;
import com.pritalio.io.utils.PropertyHelper;
import com.pritalio.io.utils.Tools;
import com.pritalio.soil.monitoring.R;
import com.pritalio.soil.monitoring.web.WebConstants;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码与新密码均以 MD5 发送，由服务端核对并修改
 */
public class ChangePasswordActivity extends AppCompatActivity {
    private TextInputEditText inputOldPwd, inputNewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("修改密码");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inputOldPwd = findViewById(R.id.input_old_pwd);
        inputNewPwd = findViewById(R.id.input_new_pwd);
        findViewById(R.id.btn_change_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && stops at the first empty field, so only that field shows the error and gets
                // focus.
                if (InputValidate.Vali(inputOldPwd) && InputValidate.Vali(inputNewPwd)) {
                    // The untrimmed text is hashed, spaces included; trimming is used only for the
                    // empty check.
                    changePassword(inputOldPwd.getText().toString(), inputNewPwd.getText().toString());
                }
            }
        });
    }

    private void changePassword(final String oldPassword, final String newPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null means success. Otherwise it holds the server's msg or the exception message
                // to show.
                String message;
                try {
                    // execute blocks, which is why this runs off the main thread. It uses the
                    // OkHttpUtils client, whose interceptor retries once after a 401.
                    Response response = OkHttpUtils.post()
                            .addHeader("Authorization", "Bearer " + PropertyHelper.getUserProperty("AccessToken"))
                            .url(WebConstants.getServiceURL("/api/Account/changePassword"))
                            .addParams("oldPassword", Tools.MD5(oldPassword))
                            .addParams("newPassword", Tools.MD5(newPassword))
                            .build()
                            .execute();
                    // The reply body is parsed as JSON whatever its status. A body that is not
                    // JSON lands in the JSONException branch, and that exception's message is
                    // shown.
                    JSONObject jsonResult = new JSONObject(response.body().string());
                    message = jsonResult.getBoolean("success") ? null : jsonResult.getString("msg");
                } catch (IOException | JSONException e) {
                    message = e.getMessage();
                }
                final String error = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success, so after a failure the fields
                            // stay filled for another try.
                            finish();
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, "密码修改失败，" + error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
