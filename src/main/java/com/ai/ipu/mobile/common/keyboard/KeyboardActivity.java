/*
 * Shows an on-screen keyboard in its own activity and forwards each key press as a Message to the
 * shared handler in KeyboardConstants, instead of typing into a view. onCreate loads a letter
 * layout and a symbol layout and attaches the listener. It then applies intent extras that can
 * shuffle the keys or turn off key preview. The listener switches layouts on the mode key, flips
 * letter case in place on shift, and closes the activity on the cancel code. Touches that reach
 * the activity outside the keyboard also close it, unless the intent turns this off.
 */
package com.ai.ipu.mobile.common.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;

import com.ai.ipu.mobile.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class KeyboardActivity extends Activity {
	// Intent extra keys that turn certain features on or off
	public static final String KEY_ENABLE_PREVIEW = "preview";
	public static final String KEY_RANDOM = "random";
	public static final String KEY_EXIT_OUTSIDE_TOUCH = "exitTouchOutside";

	/**
	 * True while the symbol layout is shown; onKey reads it to decide which layout the mode-change
	 * key switches to.
	 */
	public boolean isnun = false;
	/**
	 * Tracks whether the letter keys of the qwerty layout currently show uppercase; toggleCase
	 * flips it together with the keys.
	 */
	public boolean isupper = false;

	private Keyboard symbolKeyboard;
	private Keyboard qwertyKeyboard;
	private KeyboardView keyboardView;

	/** Callback for when keyboard events are detected. */
	private OnKeyboardActionListener keyActionListener = new OnKeyboardActionListener() {
		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			// -3 is the value of Keyboard.KEYCODE_CANCEL; the activity closes without sending any
			// message.
			if (primaryCode == -3)  //关闭
			{
				finish(); // Just close the currently open activity
			}else if(primaryCode == -5){
				Bundle bundle = new Bundle();
				Message message = new Message();
				message.what = KeyboardConstants.KEYBOARD_BTN;
				bundle.putString("character", "-1");
				message.setData(bundle);
				KeyboardConstants.handler.sendMessage(message);
			}

			else if (primaryCode == Keyboard.KEYCODE_SHIFT) {

				toggleCase();
				// Setting the keyboard again makes the view redraw the relabeled keys; it also
				// shows the qwerty layout even when the symbol layout was showing.
				keyboardView.setKeyboard(qwertyKeyboard);
			}else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE)  //切换字母/符号键盘
			{
				if(!isnun)
				{
					isnun=true;
					keyboardView.setKeyboard(symbolKeyboard);
				}
				else
				{
					isnun=false;
					keyboardView.setKeyboard(qwertyKeyboard);
				}
			}

			else {

				Bundle bundle = new Bundle();
				Message message = new Message();
				message.what = KeyboardConstants.KEYBOARD_BTN;
				// Any other code is sent as the one character with that code, e.g. 97 gives "a";
				// while shift is on, letter keys carry codes 65-90, so uppercase is sent.
				bundle.putString("character", Character.toString((char) primaryCode));
				message.setData(bundle);
				KeyboardConstants.handler.sendMessage(message);
				return;
			}
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/**
	 * Switch between normal keyboard and Shift keyboard
	 */
	private void toggleCase() {
		// Labels and first codes are changed in place on the layout's Key objects, so only the
		// qwerty layout is affected; for example 'a' goes from code 97 to 65 with label "A".
		List<Key> keylist = qwertyKeyboard.getKeys();
		if (isupper) {
			isupper = false;
			for (Key key : keylist) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					// Adding 32 turns an uppercase ASCII code into its lowercase one, e.g. 65 to
					// 97.
					key.codes[0] = key.codes[0] + 32;
				}
			}
		} else {
			isupper = true;
			for (Key key : keylist) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0]-32;
				}
			}
		}
	}

	/**
	 * Does the character given consists of [a-zA-Z]?
	 * @param character any character
	 * @return true or false
	 */
	private boolean isLetter(String character) {
		final String letters = "abcdefghijklmnopqrstuvwxyz";
		// The lookup is done in lowercase, so "A" and "a" both count as letters.
		return letters.indexOf(character.toLowerCase()) > -1;
	}

	/**
	 * Randomize the keys of the keyboard.
	 */
	private void randomizeKeys() {
		List<Key> keyList = qwertyKeyboard.getKeys();
		// One shift is used for every letter, so the letters rotate as a block and still form a
		// permutation of the alphabet.
		int shiftBy = new Random().nextInt(26);

		List<Character> numbers = Arrays.asList('1', '2', '3', '4', '5', '6', '7', '8', '9', '0');
		Collections.shuffle(numbers);

		for (Key key : keyList) {
			int keyPrimaryCode = key.codes[0];
			if (Character.isUpperCase(keyPrimaryCode)) {
				final int uppercaseLetterOffset = 65;
				// Example: shiftBy 3 and 'Y' (89) gives (89-65+3)%26 = 1, then 1+65 = 66, so the
				// key becomes 'B'.
				int shiftedLetter = (keyPrimaryCode - uppercaseLetterOffset + shiftBy)
						% 26 + uppercaseLetterOffset;
				key.label = String.valueOf((char) shiftedLetter);
				key.codes[0] = shiftedLetter;
			} else if (Character.isLowerCase(keyPrimaryCode)) {
				final int lowercaseLetterOffset = 97;
				int shiftedLetter = (keyPrimaryCode - lowercaseLetterOffset + shiftBy)
						% 26 + lowercaseLetterOffset;
				key.label = String.valueOf((char) shiftedLetter);
				key.codes[0] = shiftedLetter;
			} else if (Character.isDigit(keyPrimaryCode)) {
				// Turns the digit code into an index 0-9 into the shuffled list, e.g. '3' takes
				// the fourth shuffled digit; because the list is a permutation, each digit still
				// appears once.
				keyPrimaryCode -= '0';
				Character number = numbers.get(keyPrimaryCode);
				key.codes[0] = number;
				key.label = String.valueOf(number.toString());
			}
		}
		// Redraws the view so the new labels appear.
		keyboardView.invalidate();
	}

	/**
	 * Pull from the Intent options set by the user to determine if keyboard
	 * features such as key preview, random positions, etc are enabled.
	 */
	private void applyIntentOptions() {
		Intent intent = getIntent();

		// Randomizing is off by default, while preview is on by default.
		if (intent.getBooleanExtra(KEY_RANDOM, false)) {
			randomizeKeys();
		}

		boolean previewEnabled = intent.getBooleanExtra(KEY_ENABLE_PREVIEW, true);
		keyboardView.setPreviewEnabled(previewEnabled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.keyboard);
		qwertyKeyboard = new Keyboard(this, R.drawable.keyboard_qwerty);
		symbolKeyboard = new Keyboard(this, R.drawable.keyboard_symbols);
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(qwertyKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyActionListener);
		applyIntentOptions();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Read on each touch; the default of true means tapping outside closes the keyboard.
		final boolean exitOnTapOutsideEnabled = getIntent().getBooleanExtra(
				KeyboardActivity.KEY_EXIT_OUTSIDE_TOUCH, true);
		if (!exitOnTapOutsideEnabled) {
			return super.onTouchEvent(event);
		}

		// Activity.onTouchEvent only gets touches that no view consumed, so a press outside the
		// keyboard view closes the activity on ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finish();
		}
		return false;
	}
}
