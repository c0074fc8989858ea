/*
 * Shows a form for reviewing and saving a pending class. setData fills the read-only fields from a
 * class JSON object and the signed-in user's name, then picks the product from the supplied
 * product list. It also wires the grade dropdown, whose adapter and selection logic depend on
 * whether productCode starts with "ilit20". For "ilit20" products a chosen grade is mapped to a
 * band through gradeMappingObj and then to a product grade; for other products the dropdown lists
 * the product grades directly. The class period and the chosen grade rebuild the class name and
 * decide whether save is enabled. Save, remove and close clear the form and pass the result to
 * ILITPendingClassListener.
 */
package com.dranonix.ilit.subview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonix.ilit.core.GradeListItem;
import com.dranonix.ilit.core.ProductDetails;
import com.dranonix.ilit.core.ProductGradeListItem;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.utility.ILITUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the save, remove and close buttons itself. The fields below carry the current
 * selection between setData, the dropdown and text listeners, and the save path, so all of them
 * must be set by setData before any button is used.
 */
public class PendingClassFormFragment extends Fragment implements View.OnClickListener {

    /**
     * Shows the product name, or a comma-joined list when there are several products; it is always
     * disabled.
     */
    EditText product;
    /**
     * Lists the filtered GradeListItems for "ilit20" products and the ProductGradeListItems for
     * any other product.
     */
    AutoCompleteTextView gradeLevel;
    /**
     * Shows the product grade matched to the chosen grade's band; it is only visible for "ilit20".
     * While it is empty, save stays disabled.
     */
    EditText bandEd;
    TextView bandLabelId;
    EditText classPeriodlEd;

    EditText firstNamelEd;
    EditText lastNameEd;
    EditText classNameEd;
    EditText classIDEd;
    EditText sectionNameEd;
    EditText sectionCodeEd;
    EditText courseNameEd;
    EditText sessionStartEd;
    EditText sessionEndEd;
    EditText sectionPIFID;

    FrameLayout pendingclass_prg;
    LinearLayout bottomlayout;
    /**
     * classStarted and status are copied from the class JSON in setData before setProductDetails
     * runs, because that method and onClick branch on them.
     */
    private boolean classStarted;
    private String status;
    /**
     * The size of the product list passed to setData. Values of 1, 0 and more than 1 take
     * different branches in setProductDetails and onClick.
     */
    private int numberOfProduct;
    /**
     * productID and productCode come from the single product, are empty when there are several
     * products, and are read from the class JSON when there are none. productCode must be set
     * before setData calls toLowerCase on it.
     */
    private String productID;
    private String productCode;
    private JSONObject classInfoObject;
    /**
     * This value is only sent on save for "ilit20" products; for other products an empty string is
     * sent instead.
     */
    private String selectedTargetGradeCode;
    /**
     * Maps a band key to a JSON array of grade codes. It is built by setDefaultMappingGrades.
     */
    private JSONObject gradeMappingObj;
    String selectedProductGradeId;
    /**
     * The index into gradeLevelList for "ilit20" products, or into productGradeList otherwise. A
     * value of -1 means no grade is chosen; clearViews resets it to -1.
     */
    private int selectedPostition = -1;
    /**
     * Created on the first showAlert call and then reused for every later alert.
     */
    private ILITCustomDialogError alertDialog;

    Button save;
    Button close;
    Button remove;
    ArrayList<ProductGradeListItem> productGradeList;
    /**
     * Holds only the grades whose GradeCode is not a band key in gradeMappingObj. It is filled
     * only in the "ilit20" branch of setData.
     */
    ArrayList<GradeListItem> gradeLevelList;

    ILITPendingClassListener listener;
    public Context context;
    private ILITInstructorApplication myApp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        myApp = (ILITInstructorApplication) (activity).getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.ilit_pendingclass_form, container, false);

        save = (Button) v.findViewById(R.id.saveButton);
        save.setOnClickListener(this);

        close = (Button) v.findViewById(R.id.closeButton);
        close.setOnClickListener(this);

        remove = (Button) v.findViewById(R.id.removeButton);
        remove.setOnClickListener(this);

        product = (EditText) v.findViewById(R.id.product);
        gradeLevel = (AutoCompleteTextView) v.findViewById(R.id.gradeLevel);
        classPeriodlEd = (EditText) v.findViewById(R.id.classPeriodlEd);

        firstNamelEd = (EditText) v.findViewById(R.id.firstNamelEd);
        lastNameEd = (EditText) v.findViewById(R.id.lastNameEd);
        classNameEd = (EditText) v.findViewById(R.id.classNameEd);
        classIDEd = (EditText) v.findViewById(R.id.classIDEd);
        sectionNameEd = (EditText) v.findViewById(R.id.sectionNameEd);
        sectionCodeEd = (EditText) v.findViewById(R.id.sectionCodeEd);
        courseNameEd = (EditText) v.findViewById(R.id.courseNameEd);
        sessionStartEd = (EditText) v.findViewById(R.id.sessionStartEd);
        sessionEndEd = (EditText) v.findViewById(R.id.sessionEndEd);
        sectionPIFID = (EditText) v.findViewById(R.id.sectionPIFID);

        pendingclass_prg = (FrameLayout) v.findViewById(R.id.pendingclass_prglay);
        bandLabelId = (TextView) v.findViewById(R.id.BandLabelId);
        bandEd = (EditText) v.findViewById(R.id.BandEd);

        // Shades the read-only fields that disableFieldsInpopup later disables.
        setBackGroundColor();

        // The progress overlay stays visible until setData has filled the whole form. The remove
        // and save paths show it again.
        pendingclass_prg.setVisibility(View.VISIBLE);

        pendingclass_prg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consumes clicks while the progress overlay is shown
            }
        });

        bottomlayout = (LinearLayout) v.findViewById(R.id.bottomlayout);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A listener set beforehand is kept. Otherwise the activity is cast to the interface,
        // which throws ClassCastException if the activity does not implement it.
        if (listener == null) {
            listener = (ILITPendingClassListener) getActivity();
        }
    }

    /**
     * Fills the form and wires the listeners. The order of steps matters: the mapping, status,
     * classStarted and productCode must exist before the grade branch runs. A missing key in
     * classInfoObj throws JSONException, which skips the remaining steps, so the overlay stays
     * visible.
     */
    public void setData(JSONObject classInfoObj, ArrayList<ProductGradeListItem> productGradeLt, ArrayList<GradeListItem> gradeList, final ArrayList<ProductDetails> productListitem) {
        try {
            productGradeList = productGradeLt;
            classInfoObject = classInfoObj;

            disableFieldsInpopup();

            // Splits on single spaces and uses only the first two tokens. For example, "Ann Lee
            // Smith" gives "Ann" and "Lee", while a name without a space leaves the last name
            // empty.
            String[] userDetails = myApp.appConstants.userInfo.getUserFullName().split(" ");
            firstNamelEd.setText(userDetails[0]);
            lastNameEd.setText(userDetails.length > 1 ? userDetails[1] : "");

            // Text that equals "null", ignoring case, is shown as empty. org.json returns "null"
            // from getString for a JSON null value.
            classNameEd.setText(!classInfoObj.getString("ClassName").equalsIgnoreCase("null") ? classInfoObj.getString("ClassName") : "");
            classIDEd.setText(!classInfoObj.getString("ClassDisplayCode").equalsIgnoreCase("null") ? classInfoObj.getString("ClassDisplayCode") : "");
            sectionNameEd.setText(!classInfoObj.getString("EdCloudSectionName").equalsIgnoreCase("null") ? classInfoObj.getString("EdCloudSectionName") : "");
            sectionCodeEd.setText(!classInfoObj.getString("EdCloudSectionCode").equalsIgnoreCase("null") ? classInfoObj.getString("EdCloudSectionCode") : "");
            courseNameEd.setText(!classInfoObj.getString("EdCloudCourseName").equalsIgnoreCase("null") ? classInfoObj.getString("EdCloudCourseName") : "");
            sessionStartEd.setText(!classInfoObj.getString("EdCloudSessionStartDate").equalsIgnoreCase("null") ? classInfoObj.getString("EdCloudSessionStartDate") : "");
            sessionEndEd.setText(!classInfoObj.getString("EdCloudSessionEndDate").equalsIgnoreCase("null") ? classInfoObj.getString("EdCloudSessionEndDate") : "");
            sectionPIFID.setText(!classInfoObj.getString("SectionID").equalsIgnoreCase("null") ? classInfoObj.getString("SectionID") : "");

            // Must run before the "ilit20" branch, which reads gradeMappingObj to filter grades
            // and find bands.
            setDefaultMappingGrades();

            status = classInfoObj.getString("Status");
            classStarted = classInfoObj.getBoolean("ClassStarted");

            // Sets productID and productCode, which the prefix check and the prefill checks below
            // compare against.
            setProductDetails(productListitem);
            // A threshold of 0 lets the list open with no typed text, and the touch listener opens
            // it on any touch. Returning false lets the view still handle the touch as usual.
            gradeLevel.setThreshold(0);
            gradeLevel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    gradeLevel.showDropDown();
                    return false;
                }
            });

            if (productCode.toLowerCase().startsWith("ilit20")) {
                bandLabelId.setVisibility(View.VISIBLE);
                bandEd.setVisibility(View.VISIBLE);
                ArrayList<String> gradelistItemsNames = new ArrayList<String>();
                gradeLevelList = new ArrayList<GradeListItem>();
                // Drops entries whose GradeCode is a band key. For example, an item with code
                // "gbe" is removed and an item with code "g4" is kept. A null gradeList leaves the
                // dropdown empty.
                if (gradeList != null) {
                    for (GradeListItem gradeListItem : gradeList) {
                        if (!gradeMappingObj.has(gradeListItem.GradeCode)) {
                            gradeLevelList.add(gradeListItem);
                        }
                    }
                }
                for (int i = 0; i < gradeLevelList.size(); i++) {
                    gradelistItemsNames.add(gradeLevelList.get(i).GradeName);
                }

                GradeListAdapter adapter = new GradeListAdapter(context, R.layout.spinner_row_layout, gradelistItemsNames);
                gradeLevel.setAdapter(adapter);

                // Finds the band for the picked grade, then the first product grade whose
                // GradeCode equals that band. For example, "g4" maps to band "gbe", and the item
                // with GradeCode "gbe" fills bandEd and sets both ids. Each non-matching item
                // clears bandEd first, so bandEd ends empty when no item matches.
                gradeLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        selectedPostition = pos;
                        String selectedGradeBand = getGradeBandFromGradeCode(gradeLevelList.get(selectedPostition).GradeCode);
                        for (ProductGradeListItem item : productGradeList) {
                            if (item.GradeCode.equalsIgnoreCase(selectedGradeBand)) {
                                bandEd.setText(item.GradeName);
                                selectedProductGradeId = item.ProductGradeID;
                                selectedTargetGradeCode = gradeLevelList.get(selectedPostition).GradeCode;
                                ILITUtility.log("", "Selected Prod GradeId-->" + selectedProductGradeId);
                                ILITUtility.log("", "Selected Target GradeCode-->" + selectedTargetGradeCode);
                                break;
                            } else {
                                bandEd.setText("");
                            }
                        }
                        // The class name takes the form first-last-period-grade. For example,
                        // "Ann", "Lee", "P3" and "Grade 4" give "Ann-Lee-P3-Grade 4". The name is
                        // left unchanged while the period is empty.
                        if (!classPeriodlEd.getText().toString().equalsIgnoreCase("")) {
                            classNameEd.setText(firstNamelEd.getText() + "-" + lastNameEd.getText() + "-" + classPeriodlEd.getText() + "-" + gradeLevelList.get(selectedPostition).GradeName);
                        }
                        // Save is enabled only when a band was found and a period is entered.
                        if (bandEd.getText().toString().equalsIgnoreCase("")) {
                            setSaveButtonVisiblity(false);
                        } else if (!classPeriodlEd.getText().toString().equalsIgnoreCase("")) {
                            setSaveButtonVisiblity(true);
                        } else {
                            setSaveButtonVisiblity(false);
                        }
                    }
                });

                // Prefills the period and grade only when the class has one product and it is the
                // same product the class already has.
                if (productListitem.size() == 1 && classInfoObject.getString("ProductID").equalsIgnoreCase(productID)) {
                    classPeriodlEd.setText(!classInfoObject.getString("PeriodName").equalsIgnoreCase("null") ? classInfoObject.getString("PeriodName") : "");
                    String targetGradeCode = !classInfoObject.getString("TargetGradeCode").equalsIgnoreCase("null") ? classInfoObject.getString("TargetGradeCode") : "";
                    String prodGradeId = !classInfoObject.getString("ProductGradeID").equalsIgnoreCase("null") ? classInfoObject.getString("ProductGradeID") : "";
                    setGradeLevelFromProductGradeId(targetGradeCode, prodGradeId);
                }
            } else {
                ArrayList<String> prodGradelistItems = new ArrayList<String>();
                if (productGradeList != null) {
                    for (int i = 0; i < productGradeList.size(); i++) {
                        ILITUtility.log("", "productGradeList-->" + i + "--->" + productGradeList.get(i).GradeName);
                        prodGradelistItems.add(productGradeList.get(i).GradeName);
                    }
                }

                // This adapter takes productGradeList itself, so pos in the click listener indexes
                // that list directly.
                ProductGradeListAdapter adapter = new ProductGradeListAdapter(context, R.layout.spinner_row_layout, productGradeList);
                gradeLevel.setAdapter(adapter);
                gradeLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        selectedPostition = pos;
                        selectedProductGradeId = productGradeList.get(selectedPostition).ProductGradeID;
                        ILITUtility.log("", "Selected Prod GradeId-->" + selectedProductGradeId);
                        // With no period entered, the class name is not rebuilt and save stays
                        // disabled.
                        if (!classPeriodlEd.getText().toString().equalsIgnoreCase("")) {
                            classNameEd.setText(firstNamelEd.getText() + "-" + lastNameEd.getText() + "-" + classPeriodlEd.getText() + "-" + productGradeList.get(selectedPostition).GradeName);
                            setSaveButtonVisiblity(true);
                        } else {
                            setSaveButtonVisiblity(false);
                        }
                    }
                });

                // Applies the same prefill rule as the "ilit20" branch, but the grade is matched
                // by product grade id instead of target grade code.
                if (productListitem.size() == 1 && classInfoObject.getString("ProductID").equalsIgnoreCase(productID)) {
                    classPeriodlEd.setText(!classInfoObject.getString("PeriodName").equalsIgnoreCase("null") ? classInfoObject.getString("PeriodName") : "");
                    String targetGradeCode = !classInfoObject.getString("TargetGradeCode").equalsIgnoreCase("null") ? classInfoObject.getString("TargetGradeCode") : "";
                    String prodGradeId = !classInfoObject.getString("ProductGradeID").equalsIgnoreCase("null") ? classInfoObject.getString("ProductGradeID") : "";
                    setGradeLevelFromProductGradeId(targetGradeCode, prodGradeId);
                }
            }

            // Rebuilds the class name on every edit of the period, using the grade from whichever
            // list fits the product family. For example, clearing the period gives "Ann-Lee-Grade
            // 4" and disables save. With no grade chosen, save is disabled.
            classPeriodlEd.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String gradeName = "";
                    if (productCode.toLowerCase().startsWith("ilit20") && selectedPostition != -1) {
                        gradeName = gradeLevelList.get(selectedPostition).GradeName;
                    } else if (productGradeList != null && selectedPostition != -1) {
                        gradeName = productGradeList.get(selectedPostition).GradeName;
                    }
                    if (!gradeName.equalsIgnoreCase("")) {
                        if (!classPeriodlEd.getText().toString().equalsIgnoreCase("")) {
                            classNameEd.setText(firstNamelEd.getText() + "-" + lastNameEd.getText() + "-" + classPeriodlEd.getText() + "-" + gradeName);
                        } else {
                            classNameEd.setText(firstNamelEd.getText() + "-" + lastNameEd.getText() + "-" + gradeName);
                        }
                        if (classPeriodlEd.getText().toString().equalsIgnoreCase("")) {
                            setSaveButtonVisiblity(false);
                        } else {
                            setSaveButtonVisiblity(true);
                        }
                        // "ilit20" products also need a band, so an empty bandEd overrides the
                        // enable set just above.
                        if (productCode.toLowerCase().startsWith("ilit20")) {
                            if (bandEd.getText().toString().equalsIgnoreCase("")) {
                                setSaveButtonVisiblity(false);
                            }
                        }
                    } else {
                        setSaveButtonVisiblity(false);
                    }
                }
            });

            // This line is reached only when every step above succeeded.
            pendingclass_prg.setVisibility(View.GONE);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Chooses product details by the number of products. Exactly one product sets the ids from
     * that product. Several products block saving. No products fall back to the product already on
     * the class. The remove and save buttons are shown or hidden according to status and
     * classStarted.
     */
    private void setProductDetails(ArrayList<ProductDetails> productListitem) {
        try {
            numberOfProduct = productListitem.size();

            if (numberOfProduct == 1) {
                productID = productListitem.get(0).ProductID;
                product.setText(productListitem.get(0).ProductName);
                productCode = productListitem.get(0).ProductCode;
                // Starts with remove hidden and save dimmed. The choices below and a later grade
                // or period choice can change both.
                enableRemoveButton(false);
                setSaveButtonVisiblity(false);

                // When the product is unchanged, remove is offered for an Active class and for an
                // Inactive class that has started. When the product changed, an Active class that
                // has not started gets remove directly, while a started class first shows the
                // reset-data alert.
                if (classInfoObject.getString("ProductID").equalsIgnoreCase(productID)) {
                    if ((status.equalsIgnoreCase("Active") && !classStarted) || (status.equalsIgnoreCase("Active") && classStarted) || (status.equalsIgnoreCase("Inactive") && classStarted)) {
                        enableRemoveButton(true);
                    }
                } else {
                    if ((status.equalsIgnoreCase("Active") && !classStarted)) {
                        enableRemoveButton(true);
                    } else if ((status.equalsIgnoreCase("Active") && classStarted) || (status.equalsIgnoreCase("Inactive") && classStarted)) {
                        showAlert(getResources().getString(R.string.alert_reset_data), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
                        enableRemoveButton(true);
                    }
                }
            } else if (numberOfProduct > 1) {
                // With several products the save button is taken out of the row entirely, and the
                // empty ids mean no grade can be prefilled.
                product.setText(getProductName(productListitem));
                productID = "";
                productCode = "";
                enableSaveButton(false);
                showAlert(getResources().getString(R.string.alert_multiple_products), ILITCustomDialogError.ALERT_SIMPLE_MESSAGE);
            } else {
                // With no products, the existing period is shown but locked, and no grade ids are
                // sent. Save is removed for Pending or Inactive classes and enabled for any other
                // status.
                classPeriodlEd.setText(!classInfoObject.getString("PeriodName").equalsIgnoreCase("null") ? classInfoObject.getString("PeriodName") : "");
                disableClassPeriod();
                selectedProductGradeId = "";
                selectedTargetGradeCode = "";
                productCode = (classInfoObject.getString("ProductCode").equalsIgnoreCase("null") || classInfoObject.getString("ProductCode") == null) ? "" : classInfoObject.getString("ProductCode");
                productID = (classInfoObject.getString("ProductID").equalsIgnoreCase("null") || classInfoObject.getString("ProductID") == null) ? "" : classInfoObject.getString("ProductID");
                if (status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("Inactive")) {
                    enableSaveButton(false);
                } else {
                    setSaveButtonVisiblity(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For "ilit20" products the grade is matched by target grade code, and the band then gives the
     * product grade id. For other products the grade is matched by product grade id. The dropdown
     * is locked and save enabled only when every field needed for that product family is filled.
     */
    private void setGradeLevelFromProductGradeId(String targetGradeCode, String productGradeId) {
        if (productCode.toLowerCase().startsWith("ilit20")) {
            int i = 0;
            for (GradeListItem gradeDetailItem : gradeLevelList) {
                if (gradeDetailItem.GradeCode.equalsIgnoreCase(targetGradeCode)) {
                    gradeLevel.setText(gradeDetailItem.GradeName);
                    selectedTargetGradeCode = targetGradeCode;
                    // Stores the index of the match so the dropdown and period listeners read the
                    // same list entry later.
                    selectedPostition = i;
                    String selectedGradeBand = getGradeBandFromGradeCode(gradeDetailItem.GradeCode);
                    for (ProductGradeListItem item : productGradeList) {
                        if (item.GradeCode.equalsIgnoreCase(selectedGradeBand)) {
                            bandEd.setText(item.GradeName);
                            selectedProductGradeId = item.ProductGradeID;
                            break;
                        }
                    }
                    break;
                }
                i += 1;
            }
            if (!classPeriodlEd.getText().toString().equalsIgnoreCase("") && !gradeLevel.getText().toString().equalsIgnoreCase("") && !bandEd.getText().toString().equalsIgnoreCase("")) {
                disableGradeLevel();
                setSaveButtonVisiblity(true);
            }
        } else {
            int i = 0;
            for (ProductGradeListItem productGradeDetailItem : productGradeList) {
                if (productGradeDetailItem.ProductGradeID.equalsIgnoreCase(productGradeId)) {
                    gradeLevel.setText(productGradeDetailItem.GradeName);
                    selectedProductGradeId = productGradeDetailItem.ProductGradeID;
                    selectedTargetGradeCode = "";
                    selectedPostition = i;
                    break;
                }
                i += 1;
            }
            if (!classPeriodlEd.getText().toString().equalsIgnoreCase("") && !gradeLevel.getText().toString().equalsIgnoreCase("")) {
                disableGradeLevel();
                setSaveButtonVisiblity(true);
            }
        }
    }

    /**
     * Joins the names with commas and drops the trailing comma. For example, "A" and "B" give
     * "A,B", and an empty list gives "".
     */
    private String getProductName(ArrayList<ProductDetails> productListitem) {
        StringBuilder result = new StringBuilder();
        if (productListitem.size() > 0) {
            for (ProductDetails productDetails : productListitem) {
                result.append(productDetails.ProductName);
                result.append(",");
            }
        }
        return (result.length() > 0) ? result.substring(0, result.length() - 1) : "";
    }

    /**
     * Scans every band key for a grade code equal to the argument, ignoring case. For example,
     * "g10" returns "gbh". The break leaves only the inner loop, so scanning continues through the
     * remaining keys. It returns null when no key lists the code.
     */
    private String getGradeBandFromGradeCode(String selectedGradeCode) {
        String gradeBand = null;
        Iterator<?> gradekeys = gradeMappingObj.keys();

        while (gradekeys.hasNext()) {
            String gb = (String) gradekeys.next();
            try {
                JSONArray gradeCodeList = gradeMappingObj.getJSONArray(gb);
                for (int i = 0; i < gradeCodeList.length(); i++) {
                    if (gradeCodeList.get(i).toString().equalsIgnoreCase(selectedGradeCode)) {
                        gradeBand = gb;
                        break;
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return gradeBand;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.saveButton:
                try {
                    // With one product, an unchanged product code saves at once. A changed product
                    // on a started class asks for confirmation first; the ALERT_SUBMIT type makes
                    // the dialog's yes button call pendingClassSave.
                    if (numberOfProduct == 1) {
                        if (classInfoObject.getString("ProductCode").equalsIgnoreCase(productCode)) {
                            pendingClassSave();
                        } else {
                            if ((status.equalsIgnoreCase("Active") && classStarted) || (status.equalsIgnoreCase("Inactive") && classStarted)) {
                                // Alert Message for confirmation show
                                showAlert(getResources().getString(R.string.alert_reset_save_data), ILITCustomDialogError.ALERT_SUBMIT);
                            } else {
                                pendingClassSave();
                            }
                        }
                    } else if (numberOfProduct == 0) {
                        if ((status.equalsIgnoreCase("Active") && classStarted) || (status.equalsIgnoreCase("Active") && !classStarted)) {
                            // Alert Message for confirmation show
                            showAlert(getResources().getString(R.string.alert_no_products), ILITCustomDialogError.ALERT_SUBMIT);
                        } else {
                            pendingClassSave();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.removeButton: {
                ILITUtility.log("", "classes remove");
                pendingclass_prg.setVisibility(View.VISIBLE);
                // Only the ClassID is sent. It is read from sectionPIFID before clearViews empties
                // that field.
                JSONObject selectedData = null;
                try {
                    selectedData = new JSONObject();
                    selectedData.put("ClassID", sectionPIFID.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearViews();
                listener.onPendingClassRemove(selectedData);
            }
            break;

            case R.id.closeButton:
                ILITUtility.log("", "classes close");
                // Clears the form so the next setData call starts from empty fields and no
                // selection.
                clearViews();
                listener.onPendingClassClose();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the payload before clearViews, because clearViews empties the fields and selection
     * ids that the payload reads. OldProductId comes from the class and NewProductId from the
     * current product. If getString throws, the object built up to that point is still passed on.
     */
    private void pendingClassSave() {
        ILITUtility.log("", "classes save");
        pendingclass_prg.setVisibility(View.VISIBLE);
        JSONObject selectedData = null;
        try {
            selectedData = new JSONObject();
            selectedData.put("ClassID", sectionPIFID.getText().toString());
            selectedData.put("ClassName", classNameEd.getText().toString());
            selectedData.put("ClassPeriod", classPeriodlEd.getText().toString());
            selectedData.put("Status", status);
            selectedData.put("ClassStarted", classStarted);
            selectedData.put("NumberOfProduct", numberOfProduct);
            selectedData.put("ProductGradeID", selectedProductGradeId);
            selectedData.put("OldProductId", classInfoObject.getString("ProductID"));
            selectedData.put("NewProductId", productID);
            if (productCode.toLowerCase().startsWith("ilit20")) {
                selectedData.put("TargetGradeCode", selectedTargetGradeCode);
            } else {
                selectedData.put("TargetGradeCode", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearViews();
        listener.onPendingClassSave(selectedData);
    }

    public void showAlert(String msg, int type) {

        if (alertDialog == null) {
            alertDialog = new ILITCustomDialogError(context, R.style.CustomDialogWhiteError, new ILITCustomDialogError.ILITCustomDialogErrorListener() {

                @Override
                public void OnAlertYesButtonClicked(int alertType) {
                    if (alertType == ILITCustomDialogError.ALERT_SUBMIT) {
                        pendingClassSave();
                    }
                    alertDialog.dismiss();
                }

                @Override
                public void OnAlertOkButtonClicked(int AlertType) {
                    alertDialog.dismiss();
                }

                @Override
                public void OnAlertCancelButtonClicked(int AlertType) {
                    alertDialog.dismiss();
                }
            });
        }

        // Sets the text and type on every call so the reused dialog shows the latest message, and
        // the type decides whether yes saves.
        alertDialog.setDialogText("", msg, type);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Enables or disables the button and changes its alpha, but keeps it in the layout.
     * enableSaveButton, by contrast, removes the button from the layout.
     */
    private void setSaveButtonVisiblity(boolean flag) {
        save.setEnabled(flag);
        if (flag) {
            save.setAlpha(100);
        } else {
            save.setAlpha(0.5f);
        }
    }

    /**
     * true rebuilds the row in the order save, remove, close; false removes only the remove
     * button.
     */
    private void enableRemoveButton(boolean flag) {
        if (flag) {
            bottomlayout.removeAllViews();
            bottomlayout.addView(save);
            bottomlayout.addView(remove);
            bottomlayout.addView(close);
        } else {
            bottomlayout.removeView(remove);
        }
    }

    /**
     * true rebuilds the same three-button row; false removes only the save button.
     */
    private void enableSaveButton(boolean flag) {
        if (flag) {
            bottomlayout.removeAllViews();
            bottomlayout.addView(save);
            bottomlayout.addView(remove);
            bottomlayout.addView(close);
        } else {
            bottomlayout.removeView(save);
        }
    }

    /**
     * Replaces the touch listener that opened the dropdown, so touches no longer show the list,
     * and shades the field like the other locked fields.
     */
    private void disableGradeLevel() {
        gradeLevel.setClickable(false);
        gradeLevel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        gradeLevel.setBackgroundColor(Color.parseColor("#D9D9D9"));
    }

    private void disableFieldsInpopup() {
        product.setEnabled(false);
        firstNamelEd.setEnabled(false);
        lastNameEd.setEnabled(false);
        classNameEd.setEnabled(false);
        classIDEd.setEnabled(false);
        sectionNameEd.setEnabled(false);
        sectionCodeEd.setEnabled(false);
        courseNameEd.setEnabled(false);
        sessionStartEd.setEnabled(false);
        sessionEndEd.setEnabled(false);
        sectionPIFID.setEnabled(false);
        bandEd.setEnabled(false);
    }

    private void disableClassPeriod() {
        classPeriodlEd.setEnabled(false);
        classPeriodlEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
    }

    /**
     * Resets the text fields and grade selection. The status, product ids and product count are
     * left as they are, because setData sets them again.
     */
    private void clearViews() {
        product.setText("");
        classPeriodlEd.setText("");
        firstNamelEd.setText("");
        lastNameEd.setText("");
        classNameEd.setText("");
        classIDEd.setText("");
        sectionNameEd.setText("");
        sectionCodeEd.setText("");
        courseNameEd.setText("");
        sessionStartEd.setText("");
        sessionEndEd.setText("");
        sectionPIFID.setText("");
        gradeLevel.setText("");
        bandEd.setText("");
        selectedProductGradeId = "";
        selectedTargetGradeCode = "";
        selectedPostition = -1;
    }

    private void setBackGroundColor() {
        product.setBackgroundColor(Color.parseColor("#D9D9D9"));
        firstNamelEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        lastNameEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        classNameEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        classIDEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        sectionNameEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        sectionCodeEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        courseNameEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        sessionStartEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        sessionEndEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
        sectionPIFID.setBackgroundColor(Color.parseColor("#D9D9D9"));
        bandEd.setBackgroundColor(Color.parseColor("#D9D9D9"));
    }

    /**
     * Four band keys, each listing its grade codes; getGradeBandFromGradeCode reads them in
     * reverse. For example, "g7" is listed under "gbm".
     */
    private void setDefaultMappingGrades() {
        final String mappingString = "{\"gbp\":[\"gk\",\"g1\",\"g2\"],\"gbe\":[\"g3\",\"g4\",\"g5\"],\"gbm\":[\"g6\",\"g7\",\"g8\"],\"gbh\":[\"g9\",\"g10\",\"g11\",\"g12\"]}";
        try {
            gradeMappingObj = new JSONObject(mappingString);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the overlay so the view does not keep it visible once the fragment is destroyed.
        pendingclass_prg.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity. Save passes the full payload, remove passes only ClassID,
     * and close passes nothing.
     */
    public interface ILITPendingClassListener {
        void onPendingClassSave(JSONObject obj);

        void onPendingClassRemove(JSONObject obj);

        void onPendingClassClose();
    }
}
