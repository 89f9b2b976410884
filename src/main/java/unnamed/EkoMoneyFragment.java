/*
 * Screen where the user enters a customer number, validates it and asks the server about that
 * customer, then opens customer creation or beneficiary management depending on the reply code.
 * onCreate must run before onCreateView. It creates the session, the progress dialog and the
 * listener references, publishes this fragment in ApiConstants.ekoApi, resets
 * ApiConstants.sessionCounter and installs fresh empty transaction and beneficiary lists into
 * TransferLimits. The view shows the balance, a scrolling marquee, a message from
 * TransferLimits.instance and thirteen animated coin images. onResult handles the lookup reply,
 * while onAction, reachable through the static slot, rewrites the balance text.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrero.R;
import com.calrero.ekodmr.eko.AddBeneMain;
import com.calrero.ekodmr.eko.CreateCustomerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EkoMoneyFragment
		extends BaseFragment
		implements
		View.OnClickListener, ActionListener, ResponseListener
{

	private static final String tag = "EkoMoneyFragment";

	private CoordinatorLayout coordinatorLayout;

	/**
	 * Thirteen views whose backgrounds become frame animations in startCoinAnimations; each needs
	 * a matching coinN drawable that inflates to an AnimationDrawable.
	 */
	private ImageView coin0;
	private ImageView coin1;
	private ImageView coin2;
	private ImageView coin3;
	private ImageView coin4;
	private ImageView coin5;
	private ImageView coin6;
	private ImageView coin7;
	private ImageView coin8;
	private ImageView coin9;
	private ImageView coin10;
	private ImageView coin11;
	private ImageView coin12;
	private View rootView;
	private TextView ekoMessageText;
	private TextInputLayout customerNumberLayout;
	private EditText customerNumberInput;
	private TextView validateText;
	private TextView balanceText;
	private TextView marqueeText;
	private UserSession session;
	private ProgressDialog progressDialog;
	private LookupHelper dataHelper;
	/**
	 * callback and callbackApi both hold this fragment after onCreate; callback goes to the lookup
	 * handler and callbackApi to the static slot.
	 */
	private ResponseListener callback;
	ActionListener callbackApi;
	/**
	 * These same list objects are handed to TransferLimits in onCreate, so anything written
	 * through TransferLimits is visible here.
	 */
	private List<Transaction> transactions;
	private List<Beneficiary> bankItems;

	public EkoMoneyFragment ( )
	{
	}

	/**
	 * Returns true only for trimmed input of at least ten characters. For example, "   " trims to
	 * empty and fails the first check with err_msg_cust_number, while "98765" (five characters)
	 * fails the second with err_msg_cust_numberp. Each failure marks the layout, focuses the field
	 * and returns false. No digit or upper-length check is made here.
	 */
	private boolean validateCustomerNumber ( )
	{
		try {

			if (customerNumberInput.getText().toString().trim().length() < 1) {
				customerNumberLayout.setError(getString(R.string.err_msg_cust_number));
				focusAndShowKeyboard(customerNumberInput);
				return false;
			}
			// The empty case has already returned, so this branch catches lengths one to nine.
			if (customerNumberInput.getText().toString().trim().length() <= 9) {
				customerNumberLayout.setError(getString(R.string.err_msg_cust_numberp));
				focusAndShowKeyboard(customerNumberInput);
				return false;
			}
			else {
				// A passing value clears any error left by an earlier failed attempt.
				customerNumberLayout.setErrorEnabled(false);
			}
			return true;
		}
		catch (Exception e ) {
			e.printStackTrace();
			Logger.log(EkoMoneyFragment.tag);
            Logger.log(e);
		}
		// Reached only when a step above throws; the input is then treated as invalid.
		return false;
	}

	/**
	 * progressDialog is created in onCreate, so this must not run earlier; the isShowing check
	 * stops a second show while a request is pending.
	 */
	private void showProgress ( )
	{
		if ( !progressDialog.isShowing() ) {
			progressDialog.show();
		}
	}

	/**
	 * Dismisses only if showing, so onResult can call it on every reply even when no dialog was
	 * opened, as on the offline path.
	 */
	private void hideProgress ( )
	{
		if ( progressDialog.isShowing() ) {
			progressDialog.dismiss();
		}
	}

	/**
	 * For each coin, the image is cleared so the background is visible, the coinN drawable becomes
	 * the background, and its frame animation is started. If any drawable is not an
	 * AnimationDrawable, the cast throws ClassCastException; the catch logs it, and the remaining
	 * coins are left unstarted.
	 */
	private void startCoinAnimations ( )
	{
		try {
			coin0.setImageDrawable(null);
			coin0.setBackgroundResource(R.drawable.coin0);
			AnimationDrawable frameAnimation0 = (AnimationDrawable) coin0.getBackground();
			frameAnimation0.start();
			coin1.setImageDrawable(null);
			coin1.setBackgroundResource(R.drawable.coin1);
			AnimationDrawable frameAnimation1 = (AnimationDrawable) coin1.getBackground();
			frameAnimation1.start();
			coin2.setImageDrawable(null);
			coin2.setBackgroundResource(R.drawable.coin2);
			AnimationDrawable frameAnimation2 = (AnimationDrawable) coin2.getBackground();
			frameAnimation2.start();
			coin3.setImageDrawable(null);
			coin3.setBackgroundResource(R.drawable.coin3);
			AnimationDrawable frameAnimation3 = (AnimationDrawable) coin3.getBackground();
			frameAnimation3.start();
			coin4.setImageDrawable(null);
			coin4.setBackgroundResource(R.drawable.coin4);
			AnimationDrawable frameAnimation4 = (AnimationDrawable) coin4.getBackground();
			frameAnimation4.start();
			coin5.setImageDrawable(null);
			coin5.setBackgroundResource(R.drawable.coin5);
			AnimationDrawable frameAnimation5 = (AnimationDrawable) coin5.getBackground();
			frameAnimation5.start();
			coin6.setImageDrawable(null);
			coin6.setBackgroundResource(R.drawable.coin6);
			AnimationDrawable frameAnimation6 = (AnimationDrawable) coin6.getBackground();
			frameAnimation6.start();
			coin7.setImageDrawable(null);
			coin7.setBackgroundResource(R.drawable.coin7);
			AnimationDrawable frameAnimation7 = (AnimationDrawable) coin7.getBackground();
			frameAnimation7.start();
			coin8.setImageDrawable(null);
			coin8.setBackgroundResource(R.drawable.coin8);
			AnimationDrawable frameAnimation8 = (AnimationDrawable) coin8.getBackground();
			frameAnimation8.start();
			coin9.setImageDrawable(null);
			coin9.setBackgroundResource(R.drawable.coin9);
			AnimationDrawable frameAnimation9 = (AnimationDrawable) coin9.getBackground();
			frameAnimation9.start();
			coin10.setImageDrawable(null);
			coin10.setBackgroundResource(R.drawable.coin10);
			AnimationDrawable frameAnimation10 = (AnimationDrawable) coin10.getBackground();
			frameAnimation10.start();
			coin11.setImageDrawable(null);
			coin11.setBackgroundResource(R.drawable.coin11);
			AnimationDrawable frameAnimation11 = (AnimationDrawable) coin11.getBackground();
			frameAnimation11.start();
			coin12.setImageDrawable(null);
			coin12.setBackgroundResource(R.drawable.coin12);
			AnimationDrawable frameAnimation12 = (AnimationDrawable) coin12.getBackground();
			frameAnimation12.start();
		}
		catch (Exception e ) {
			e.printStackTrace();
			Logger.log(EkoMoneyFragment.tag);
            Logger.log(e);
		}
	}

	/**
	 * Used by CustomerNumberWatcher so its errors are logged under this fragment's tag.
	 */
	static String getLogTag ( )
	{
		return tag;
	}

	/**
	 * The window's soft input mode is switched to always visible only when the view actually takes
	 * focus; InputMethodManager is not called directly.
	 */
	private void focusAndShowKeyboard ( View view )
	{
		if ( view.requestFocus() ) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * When offline, only the network_conn dialog is shown, with no progress. When online, the
	 * progress dialog shows ApiConstants.msgPleaseWait. The token, the given customer number and
	 * the JSON format flag are then posted to ekoGetCustomersUrl through LimitBalanceHandler, with
	 * this fragment as the listener. onResult hides the dialog when the reply arrives.
	 */
	private void requestCustomer ( String custNumber )
	{
		Map<String, String> params;
		try {
			if ( ServiceLocator.networkChecker.isConnected(getActivity()) ) {
				progressDialog.setMessage(ApiConstants.msgPleaseWait);
				showProgress();

				params = new HashMap<String, String>();
				params.put(ApiConstants.keyApiToken, session.getToken());
				params.put(ApiConstants.keyCustId, custNumber);
				params.put(ApiConstants.keyFormat, ApiConstants.keyJson);

				LimitBalanceHandler.getInstance(getActivity()).sendRequest(callback, ApiConstants.ekoGetCustomersUrl, params);
			}
			else {
				new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(getString(R.string.network_conn)).show();
			}
		}
		catch (Exception e ) {
			Logger.log(EkoMoneyFragment.tag);
            Logger.log(e);
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView ( LayoutInflater inflater,
							   ViewGroup container,
							   Bundle savedInstanceState )
	{
		rootView = inflater.inflate(R.layout.fragment_ekomoney, container, false);
		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);

		coin0 = (ImageView) rootView.findViewById(R.id.coin0);
		coin1 = (ImageView) rootView.findViewById(R.id.coin1);
		coin2 = (ImageView) rootView.findViewById(R.id.coin2);
		coin3 = (ImageView) rootView.findViewById(R.id.coin3);
		coin4 = (ImageView) rootView.findViewById(R.id.coin4);
		coin5 = (ImageView) rootView.findViewById(R.id.coin5);
		coin6 = (ImageView) rootView.findViewById(R.id.coin6);
		coin7 = (ImageView) rootView.findViewById(R.id.coin7);
		coin8 = (ImageView) rootView.findViewById(R.id.coin8);
		coin9 = (ImageView) rootView.findViewById(R.id.coin9);
		coin10 = (ImageView) rootView.findViewById(R.id.coin10);
		coin11 = (ImageView) rootView.findViewById(R.id.coin11);
		coin12 = (ImageView) rootView.findViewById(R.id.coin12);
		ekoMessageText = (TextView) rootView.findViewById(R.id.ekomsg);
		customerNumberLayout = (TextInputLayout) rootView.findViewById( R.id.input_layout_customernumber );
		customerNumberInput = (EditText) rootView.findViewById( R.id.customer_no );
		validateText = (TextView) rootView.findViewById(R.id.validate);

		balanceText = (TextView) rootView.findViewById(R.id.dmr);
		marqueeText = (TextView) rootView.findViewById( R.id.marqueetext );
		// The session's marquee text is rendered as HTML, and the view is marked selected because
		// a marquee TextView scrolls only while selected or focused.
		marqueeText.setText(Html.fromHtml(session.getMarquee()));
		marqueeText.setSelected(true);
		// A DMR flag of exactly "true" shows the DMR balance, and anything else shows the plain
		// balance. Double.valueOf(...).toString() always prints a decimal point, so a balance of
		// 250 appears as 250.0 after labelDmr and rupeePrefix.
		if (session.getDmrFlag().equals("true")) {
			balanceText.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(session.getDmrBalance()).toString());
		}
		else {
			balanceText.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(session.getBalance()).toString());
		}

		// Reads a static instance, which must already exist when this view is created or the call
		// throws.
		ekoMessageText.setText(TransferLimits.instance.getMessage());

		// This is the same view as validateText; its clicks go to onClick, which handles only this
		// id.
		rootView.findViewById(R.id.validate).setOnClickListener(this);

		// Runs on every view creation, so the coins restart each time the fragment's view is
		// rebuilt.
		startCoinAnimations();

		customerNumberInput.addTextChangedListener(new CustomerNumberWatcher( customerNumberInput ) );

		return rootView;

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = this;
		callbackApi = this;

		// Registers this fragment in a static slot so other code can reach it. It stays registered
		// until another instance replaces it or this one is destroyed.
		ApiConstants.ekoApi = callbackApi;

		session = new UserSession(getActivity());
		dataHelper = new LookupHelper(getActivity());
		ApiConstants.sessionCounter = 0;
		this.transactions = new ArrayList<Transaction>();
		this.bankItems = new ArrayList<Beneficiary>();

		// TransferLimits is pointed at this fragment's brand-new empty lists, replacing whatever
		// it held, so every creation of this screen starts both lists empty.
		TransferLimits.bankItems = this.bankItems;
		TransferLimits.transactions = transactions;

		// Not cancelable, so the user cannot dismiss it by hand; only hideProgress, called from
		// onResult, closes it.
		progressDialog = new ProgressDialog( getActivity() );
		progressDialog.setCancelable( false );
	}

	@Override
	public void onAction(UserSession session, ApiResponse apiResponse, String responseCode, String responseMessage) {

		try{
			if (session != null && apiResponse != null) {

				if (session.getDmrFlag().equals("true"))
					balanceText.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(session.getDmrBalance()).toString());
				else
					balanceText.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(session.getBalance()).toString());
			}
			else {
				if (this.session.getDmrFlag().equals("true"))
					balanceText.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(this.session.getDmrBalance()).toString());
				else
					balanceText.setText(ApiConstants.labelDmr + ApiConstants.rupeePrefix + Double.valueOf(this.session.getBalance()).toString());

			}

			ImageLoader imageLoader = ImageLoader.getInstance();

			if (!imageLoader.isInited()) {
				ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
				imageLoader.init(config);
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Logger.log(EkoMoneyFragment.tag);
			Logger.log(e);
		}
	}

	@Override
	public void onResult(String resultCode, String message) {
		try{
			hideProgress();
			if (resultCode.equals("463")) {
				startActivity(new Intent(getActivity(), CreateCustomerActivity.class));
				getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
			}
			else if (resultCode.equals("00")) {
				startActivity( new Intent( getActivity(), AddBeneMain.class ) );
				getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
			}
			else if (resultCode.equals("ERROR"))
			{
				new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(message).show();
			}
			else {
				new MessageDialog(getActivity(), 3).setTitle(getString(R.string.oops)).setMessage(message).show();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Logger.log(EkoMoneyFragment.tag);
			Logger.log(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static slot is cleared only if it still holds this instance, so a newer fragment
		// that has already registered itself stays registered.
		if (ApiConstants.ekoApi == callbackApi) ApiConstants.ekoApi = null;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

				case R.id.validate:
					try {
						if (validateCustomerNumber()) {
							session.setCustomerNumber(customerNumberInput.getText().toString().trim());
							requestCustomer(customerNumberInput.getText().toString().trim());
							return;
						}

					}
					catch (Exception e ) {
						e.printStackTrace();
						Logger.log(EkoMoneyFragment.tag);
						Logger.log(e);
					}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Logger.log(EkoMoneyFragment.tag);
            Logger.log(e);
		}
	}

	/**
	 * Shows or hides the validate button as the customer number's length changes; only
	 * onTextChanged does any work.
	 */
	class CustomerNumberWatcher implements TextWatcher {
		private View view;
		private CustomerNumberWatcher( View view ) {
			this.view = view;
		}

		@Override
		public void afterTextChanged( Editable editable ) {
		}

		@Override
		public void beforeTextChanged(	 CharSequence charSequence		,
							int start			,
							int count			,
							int after )

		{
		}

		@Override
		public void onTextChanged( CharSequence charSequence	,
						int start			,
						int before			,
						int count	)
		{

			// Only the customer_no field is handled, so the watcher does nothing if attached to
			// another view.
			if ( view.getId() != R.id.customer_no ) {
				return;
			}
			try {
				// A complete ten-digit number shows the validate button and hides the keyboard
				if ( customerNumberInput.getText().toString().toLowerCase( Locale.getDefault() ).length() == 10 ) {
					validateText.setVisibility(View.VISIBLE);
					if ( customerNumberInput != null ) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(customerNumberInput.getWindowToken(), 0);
					}
				}
				else {
					// INVISIBLE rather than GONE keeps the button's space, so the layout does not
					// shift. At nine or eleven characters the button hides again, and only exactly
					// ten shows it.
					validateText.setVisibility(View.INVISIBLE);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Logger.log(EkoMoneyFragment.getLogTag());
                Logger.log(e);
			}
		}
	}
}
