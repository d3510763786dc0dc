/*
 * Lets a signed-in user change their password. onCreate sets the layout, then initViews binds the
 * fields and creates the REST client, then setListeners wires the header, the old-password editor
 * action and the Done button. Done runs validateInput, which returns a result key. Each failure
 * key maps to its own toast, "success" sends the old and new passwords to the server, and any
 * other value shows the generic error toast.
 */
package com.oblavex.app.usersettings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;

public class UserSettings_ChangePassword_Activity extends AppCompatActivity {

    /**
     * Bound in initViews. setListeners and validateInput both dereference these views, so
     * initViews has to run first.
     */
    private EditText oldPwdField;
    private EditText newPwdField;
    private EditText confirmPwdField;
    private TextView headerView;
    private Button doneButton;

    /**
     * Created in initViews and used only for the password change call.
     */
    OblavexRestClient restClient;

    private void initViews() {

        restClient =  new OblavexRestClient(getApplicationContext());
        oldPwdField = (EditText)findViewById(R.id.txtViewOldPwd);
        confirmPwdField = (EditText)findViewById(R.id.txtViewConfirmPwd);
        newPwdField = (EditText)findViewById(R.id.txtViewNewPwd);
        doneButton = (Button)findViewById(R.id.btnDone);
        headerView = (TextView)findViewById(R.id.txtViewHeader);



    }

    private void setListeners() {
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                finish();
            }
        });
        // Returning true for Done or IME_NULL marks the action as handled, so the framework's
        // default handling for that key is skipped. Every other action returns false and is
        // handled normally.
        oldPwdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {

                // validateInput reports only the first rule that fails, so one tap shows at most
                // one toast.
                String rslt = validateInput();
                if(rslt.equals("oldPasswordRequired")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_OldPwdRequired), Toast.LENGTH_SHORT).show();
                }
                else if(rslt.equals("newPasswordRequired")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_NewPwdRequired), Toast.LENGTH_SHORT).show();
                }
                else if(rslt.equals("minPasswordLengthRequired")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_PwdMinLength), Toast.LENGTH_SHORT).show();
                }
                else if(rslt.equals("maxPasswordLengthRequired")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_PwdMaxLength), Toast.LENGTH_SHORT).show();
                }
                else if(rslt.equals("confirmPasswordRequired")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_CnfPwdRequired), Toast.LENGTH_SHORT).show();
                }
                else if(rslt.equals("confirmPasswordMismatch")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_CnfPwdMismatch), Toast.LENGTH_SHORT).show();
                }
                else if(rslt.equals("success")) {
                    // This call is reached only after every local check passes. The confirmation
                    // value is not sent, since its match with the new password was already
                    // checked.
                    restClient.changeUserPassword(oldPwdField.getText().toString() ,
                            newPwdField.getText().toString() ,
                            new RestCallback() {
                                @Override
                                public void onSuccess2(Object result) {
                                    KlLog.d("AppLog", "SUCCESS -- RESULT of Get UserDetails ===" + result);
                                    // The fields are cleared only on success, so a failed call
                                    // leaves the typed values in place for another try.
                                    oldPwdField.setText("");
                                    newPwdField.setText("");
                                    confirmPwdField.setText("");
                                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_Success), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String msg, String code, String result) {
                                    KlLog.d("AppLog", "ERROR -- RESULT of Get UserDetails ===" + msg);
                                    // The server's message and code are only logged. The user sees
                                    // the same fixed error text for any failure.
                                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_error), Toast.LENGTH_SHORT).show();
                                }

                            });
                }
                else  {
                    Toast.makeText(getApplicationContext(), getString(R.string.user_settings_changepwd_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: old present, new present, new length 6 to 20 inclusive, confirm
     * present, confirm equal to new. For example, old "a", new "abc" and an empty confirm returns
     * minPasswordLengthRequired, because the length check comes before the confirm check. A
     * 21-character new password returns maxPasswordLengthRequired.
     */
    public String validateInput() {
        String oldPwd =  oldPwdField.getText().toString();
        String newPwd =  newPwdField.getText().toString();
        String confirmPwd =  confirmPwdField.getText().toString();

        String emailId = KlUserPref.getInstance(getApplicationContext().getApplicationContext()).getString("mUId");

            if (oldPwd == null || oldPwd.length() == 0) {
                return "oldPasswordRequired";
            }
            if (newPwd != null && newPwd.length() > 0) {
                if(newPwd.length() < 6) {
                    return "minPasswordLengthRequired";
                }
                if(newPwd.length() > 20) {
                    return "maxPasswordLengthRequired";
                }
            } else {
                return "newPasswordRequired";
            }

        if (confirmPwd != null && confirmPwd.length() > 0) {

        } else {
            return "confirmPasswordRequired";
        }

        // An exact, case-sensitive comparison, so a trailing space makes the two values differ.
        if (!confirmPwd.equals(newPwd)) {
            return "confirmPasswordMismatch";
        }
        return "success";
    }

    /**
     * initViews must come before setListeners, because the listeners are attached to views that
     * initViews binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usersettings_change_password);
        initViews();
        setListeners();
    }
}
