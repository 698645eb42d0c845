/*
 * Shows a survey dialog whose rows are up to five shuffled answers plus a trailing "other" entry.
 * onCreateView picks a language from the locale, resolves the answers, binds the views and wires
 * the clicks. Tapping a normal row sends a Clicked event with that row's English value and
 * dismisses. Tapping "other" swaps the list for a text input and a done button, whose click sends
 * the typed text instead. The trackClose flag is shared between these click handlers and onStop,
 * so that a closing without any selection is reported as Closed.
 */
package com.dalviza.melribex.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Collector;
import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.R;
import com.dalviza.melribex.metrics.events.SurveyEvent;
import com.dalviza.melribex.util.Prefs;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class SurveyDialogFragment extends RxDialogFragment {

	/**
	 * The first entry doubles as the fallback when the locale's language is not listed.
	 */
	static final String[] supportedLanguages = {
			// languages for which a localized survey array is looked up
			"en",
			"in",
			"br",
			"es",
			"fr",
			"ru",
			"zh",
	};

	/**
	 * Collects into a list and then shuffles it in place, so the answer order changes each time
	 * the dialog is built.
	 */
	private static final Collector<Item, ?, List<Item>> shuffleCollector =
			Collectors.collectingAndThen(
					Collectors.toList(),
					list -> {
						Collections.shuffle(list);
						return list;
					});

	@Bind(R.id.close)
	ImageView closeButton;

	@Bind(R.id.rows)
	RecyclerView rowsView;

	@Bind(R.id.how)
	EditText howInput;

	@Bind(R.id.done)
	TextView doneButton;

	/**
	 * Display order of the rows; onCreateView fills it with the shuffled answers and then appends
	 * the "other" entry.
	 */
	private final List<Item> items = new ArrayList<>();

	private Item otherItem;

	public static SurveyDialogFragment newInstance() {
		return new SurveyDialogFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_FRAME, R.style.MelribexDialogFragment);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		final Resources r = getResources();
		// For example, a French locale gives "fr", while a language missing from the list, or a
		// null locale, falls back to "en".
		final String language = Optional.ofNullable(r.getConfiguration().locale)
				.map(Locale::getLanguage)
				.filter(languageCode -> Stream
						.of(supportedLanguages)
						.anyMatch(supported -> languageCode.equals(supported)))
				.orElse(supportedLanguages[0]);

		final String packageName = getActivity().getPackageName();
		// Both arrays hold string resource names. A name k becomes an item labelled with string k
		// in the current locale and valued with string k_en, so the events report English text
		// whatever language is shown.
		final List<Item> shuffledItemsFromLocaleAndAll =
				Stream.of(
						Stream.of(new String[][]{
								r.getStringArray(Optional.of(r)
										.map(res -> res.getIdentifier("fg_array_survey_" + language, "array",
												packageName))
										.orElse(R.array.fg_array_survey_en)),
								r.getStringArray(R.array.fg_array_survey_all)})
								.flatMap(array -> Stream.of(array))
								.map(k -> new Pair<>(
										r.getIdentifier(k, "string", packageName),
										r.getIdentifier(k + "_en", "string", packageName)))
								.map(labelAndValueIds ->
										new Item(r.getString(labelAndValueIds.first), r.getString(labelAndValueIds.second)))
								.collect(shuffleCollector)).filter(new Predicate<Object>() {
							// keeps only the first five shuffled items
							int remainingToShow = 5;

							@Override
							public final boolean test(Object t) {
								// Post-decrement passes on the calls made while the counter is 5
								// through 1 and fails on every later call, which keeps five random
								// picks from the combined, shuffled arrays.
								return remainingToShow-- > 0;
							}
						}).collect(Collectors.toList());

		items.addAll(shuffledItemsFromLocaleAndAll);

		otherItem = new Item(
				r.getString(R.string.fg_string_survey_other),
				r.getString(R.string.fg_string_survey_other_en),
				/* isOther */ true);

		items.add(otherItem);

		// The views must be bound before rowsView and the buttons are used below.
		View root = inflater.inflate(R.layout.dialog_fragment_survey, container, /* attachToRoot */ false);
		ButterKnife.bind(this, root);

		rowsView.setAdapter(new RowAdapter());

		// throttleFirst drops repeat taps within 250 ms, and bindUntilEvent ends the subscription
		// when the fragment is destroyed.
		RxView.clicks(closeButton)
				.throttleFirst(250, TimeUnit.MILLISECONDS)
				.compose(bindUntilEvent(FragmentEvent.DESTROY))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(click -> dismissAllowingStateLoss());

		RxView.clicks(doneButton)
				.throttleFirst(250, TimeUnit.MILLISECONDS)
				.compose(bindUntilEvent(FragmentEvent.DESTROY))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(click -> {
					// Cleared before dismissing so that the resulting onStop does not also send a
					// Closed event.
					trackClose = false;
					final SurveyEvent surveyEvent = new SurveyEvent(SurveyEvent.Event.Clicked);
					surveyEvent.otherText = howInput.getText().toString();
					surveyEvent.send();
					dismissAllowingStateLoss();
				});

		getDialog().setCanceledOnTouchOutside(true);

		// The Shown event and the shown date are recorded each time the view is created.
		new SurveyEvent(SurveyEvent.Event.Shown).send();
		Prefs.setLastDateSurveyShown();

		return root;
	}

	/**
	 * Set to false by any click that already reported a selection; read in onStop.
	 */
	boolean trackClose = true;

	@Override
	public void onStop() {
		super.onStop();

		// Runs on every stop, whichever way the dialog was left, including a touch outside it.
		Prefs.dismissSurvey();

		if (trackClose) {
			new SurveyEvent(SurveyEvent.Event.Closed).send();
		}
	}

	class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		class ItemViewHolder extends RecyclerView.ViewHolder {

			final TextView nameView;

			Item item;

			ItemViewHolder(View itemView) {
				super(itemView);

				nameView = (TextView) itemView.findViewById(R.id.name);

				// item is read when the click happens, so it reflects whatever item was last bound
				// to this recycled holder.
				RxView.clicks(itemView.findViewById(R.id.row))
						.throttleFirst(250, TimeUnit.MILLISECONDS)
						.compose(SurveyDialogFragment.this.bindUntilEvent(FragmentEvent.DESTROY))
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(click -> {
							// Nothing is sent yet for "other"; the done button reports the typed
							// text later.
							if (item.isOther) {
								rowsView.setVisibility(View.GONE);

								howInput.setVisibility(View.VISIBLE);
								doneButton.setVisibility(View.VISIBLE);
							}
							else {
								trackClose = false;
								final SurveyEvent surveyEvent = new SurveyEvent(SurveyEvent.Event.Clicked);
								surveyEvent.selection = item.value;
								surveyEvent.send();
								dismissAllowingStateLoss();
							}
						});
			}
		}

		@Override
		public int getItemViewType(int position) {
			// There is a single row type; returning the layout id lets onCreateViewHolder inflate
			// it directly from viewType.
			return R.layout.row_survey_item;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, null);
			return new ItemViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ItemViewHolder viewHolder = ItemViewHolder.class.cast(holder);
			viewHolder.item = items.get(position);
			viewHolder.nameView.setText(viewHolder.item.label);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

	}

	/**
	 * label is the localized text shown in the row, and value is the English text sent with
	 * events.
	 */
	static class Item {
		public final String label;
		public final String value;
		public final boolean isOther;

		public Item(String label, String value) {
			this.label = label;
			this.value = value;
			this.isOther = false;
		}

		public Item(String label, String value, boolean isOther) {
			this.label = label;
			this.value = value;
			this.isOther = true;
		}
	}
}
