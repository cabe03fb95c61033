/*
 * Lets the user pick one of two file naming options and whether years use four digits, then hands
 * the choice to the hosting ExporterActivity. showFor passes the current FileNamingRule as an
 * argument, and onCreate reads it back or uses a default rule. onCreateDialog inflates the view
 * and fills the controls from that rule on a fresh start. The checkbox swaps the option labels as
 * it changes, and OK builds a new rule from the controls.
 */
package com.velderia.diary.app.exporter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.velderia.diary.R;

import bundles.BundleUtil;
import fragments.ArgsBuilder;
import fragments.FragmentUtils;
import logging.Logger;
import naming.FileNamingRule;
import views.ViewFinder;

// Dialog for choosing how export file names are built.
public final class ExportOptionsDialog extends AppCompatDialogFragment implements CompoundButton.OnCheckedChangeListener {

	private static final Logger log = Logger.getLogger(ExportOptionsDialog.class);
	private static final String tag = FragmentUtils.tagFor(ExportOptionsDialog.class);
	private CompoundButton fourDigitYearsCheck;
	private CompoundButton radioFirst;
	private CompoundButton radioSecond;
	private FileNamingRule namingRule;

	/**
	 * Runs only from the OK button; an unchanged rule or a host other than ExporterActivity leaves
	 * everything as it was.
	 */
	private void applyNamingRule() {
		boolean secondRule = radioSecond.isChecked();
		boolean fourDigitYears = fourDigitYearsCheck.isChecked();
		FileNamingRule rule = new FileNamingRule(secondRule, fourDigitYears);
		if (!rule.equals(namingRule)) {
			FragmentActivity activity = getActivity();
			if (activity instanceof ExporterActivity) {
				((ExporterActivity) activity).setNamingRule(rule);
			}
		}
	}

	private void restoreNamingRule(FileNamingRule rule) {
		if (rule.isSecondRule()) {
			radioSecond.setChecked(true);
		} else {
			radioFirst.setChecked(true);
		}
		boolean fourDigitYears = rule.isFourDigitYears();
		// Labels are set before the checkbox because setChecked fires onCheckedChanged only when
		// the state really changes, so an already matching box would leave the labels stale.
		updateLabels(fourDigitYears);
		fourDigitYearsCheck.setChecked(fourDigitYears);
	}

	private void updateLabels(boolean fourDigitYears) {
		if (fourDigitYears) {
			radioFirst.setText(R.string.exporter_destination_name_option_v2_1);
			radioSecond.setText(R.string.exporter_destination_name_option_v2_2);
		} else {
			radioFirst.setText(R.string.exporter_destination_name_option_v1_1);
			radioSecond.setText(R.string.exporter_destination_name_option_v1_2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing argument falls back to a default FileNamingRule, so namingRule is not null
		// once onCreate has run.
		FileNamingRule argRule = (FileNamingRule) BundleUtil.get(getArguments(),
				"destinationFileNamingRule");
		if (argRule != null) {
			namingRule = argRule;
		} else {
			namingRule = new FileNamingRule();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		View view = ViewFinder.inflate(getContext(), R.layout.fragment_export_file_name_options);
		builder.setView(view);
		radioFirst = view.findViewById(R.id.exporter_file_name_option_1);
		radioSecond = view.findViewById(R.id.exporter_file_name_option_2);
		fourDigitYearsCheck = view.findViewById(R.id.exporter_destination_name_options_zip_suffix);
		fourDigitYearsCheck.setOnCheckedChangeListener(this);
		// This runs only on a fresh start, so a recreated dialog does not reload the initial rule
		// into its controls.
		if (savedInstanceState == null) {
			restoreNamingRule(namingRule);
		}
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> applyNamingRule());
		// Cancel passes no listener, so the dialog just closes and the rule stays unchanged.
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the four-digit-year box switches between the two label sets.
		if (buttonView.getId() == R.id.exporter_destination_name_options_zip_suffix) {
			updateLabels(isChecked);
		}
	}
	/**
	 * The rule travels as a fragment argument under the key onCreate reads, so it survives the
	 * fragment being recreated.
	 */
	public static void showFor(FileNamingRule namingRule, FragmentManager manager) {
		ExportOptionsDialog dialog = new ExportOptionsDialog();
		ArgsBuilder.of(dialog).put("destinationFileNamingRule", namingRule);
		FragmentUtils.show(dialog, manager, tag);
	}
}
