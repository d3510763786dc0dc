/*
 * Screen holding a registration form with first name, last name and user name fields. onCreate
 * sets the layout, creates a rest client, locks the orientation, keeps the soft keyboard hidden at
 * start, binds the views and calls prepareForm, whose body is empty. Its MeteorCallback methods
 * also have empty bodies, so connection and data events change nothing on this screen.
 */
package com.oblavex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.domain.rest.OblavexRestClient;

import im.delight.android.ddp.MeteorCallback;

public class PostRegistration extends AppCompatActivity implements MeteorCallback
{
	// UI references.
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText userNameField;
	private OblavexRestClient restClient;
	private View registrationForm;

	private void bindViews()
	{
		registrationForm = findViewById(R.id.registration_form);

		this.firstNameField = (EditText) findViewById(R.id.txtEditFirstName);
		this.lastNameField = (EditText) findViewById(R.id.txtEditLastName);
		this.userNameField = (EditText) findViewById(R.id.txtUserName);
	}

	private void prepareForm()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setContentView must come before bindViews, because findViewById searches the layout set
		// here; run earlier, the field lookups would return null.
		setContentView(R.layout.kl_postregistration);

		// initialize rest client
		restClient = new OblavexRestClient(getApplicationContext());

		// Lock the orientation
		KlUtils.lockOrientation(this, true);
		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Bind the views.
		bindViews();
		prepareForm();
	}

	@Override
	public void onConnect(boolean signedInAutomatically)
	{
	}

	@Override
	public void onDisconnect()
	{
	}

	@Override
	public void onException(Exception e)
	{
	}

	@Override
	public void onDataAdded(String collectionName, String documentID, String newValuesJson)
	{
	}

	@Override
	public void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson)
	{
	}

	@Override
	public void onDataRemoved(String collectionName, String documentID)
	{
	}
}
