/*
 * Keeps the share text to 80 characters and shows a wordCount/80 counter. onTextChanged stores the
 * new text and its length, and afterTextChanged then uses both.
 */
package galmevel.MediaPlay;

import android.text.Editable;
import android.text.TextWatcher;

final class ShareTextWatcher implements TextWatcher
{
	private CharSequence	lastText;
	private int				selectionStart;
	private int				selectionEnd;
	final PlayerPanel		owner;

	ShareTextWatcher(PlayerPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// wordCount was set by onTextChanged, which runs before this method.
		owner.shareCounter.setText("" + owner.wordCount + "/" + 80);
		selectionStart = owner.shareEdit.getSelectionStart();
		selectionEnd = owner.shareEdit.getSelectionEnd();
		// text over 80 characters: drop the character before the cursor
		if (lastText.length() >= 81)
		{
			// Example: typing an 81st character at the end gives delete(80, 81), which removes
			// that character.
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			owner.shareEdit.setText(s);
			owner.shareEdit.setSelection(tempSelection);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		owner.shareCounter.setText("" + owner.wordCount + "/" + 80);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		lastText = s;
		owner.wordCount = owner.shareEdit.getText().length();
	}
}
