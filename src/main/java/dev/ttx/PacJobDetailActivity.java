/*
 * Shows one delivery job in detail and lets the user act on it: call the contact, add or delete
 * photos, view signatures and oil tickets, open the job document, and run the check-in, signature
 * and close steps through PacJobButtonManager. The job arrives either fully parceled in the
 * intent, or as an id from a notification or trip, in which case it is fetched from the server.
 * Most changes, whether from a server callback, a dialog or a returned activity, end in
 * displayData, which stores the job in the pacJob field, recomputes pacJobStatusCode and rebuilds
 * the views and listeners from it. initInstance must bind the views before the first displayData,
 * and camera, gallery and signature results come back through onActivityResult keyed by request
 * code.
 */
package dev.ttx;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.google.android.flexbox.FlexboxLayout;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ttx.adapter.LocationAdapter;
import dev.ttx.adapter.table.PacJobObstacleBodyTableAdapter;
import dev.ttx.adapter.table.header.CommonHeaderTableAdapter;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.http.HttpManager;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobAttach;
import dev.ttx.api.model.PacJobCustomer;
import dev.ttx.api.model.PacJobDirectionList;
import dev.ttx.api.model.PacJobOilTicket;
import dev.ttx.api.model.PacJobOptionValue;
import dev.ttx.api.model.PacJobRejectRemark;
import dev.ttx.api.model.PacJobTrip;
import dev.ttx.api.model.PacJobZone;
import dev.ttx.api.model.SignaturePath;
import dev.ttx.api.model.VehicleLastAddress;
import dev.ttx.async.ClosePacJobZoneAsyncTask;
import dev.ttx.async.UploadOilTicketSignatureAsyncTask;
import dev.ttx.async.UploadPacJobPhotoAsyncTask;
import dev.ttx.async.UploadSignatureAsyncTask;
import dev.ttx.common.AppConstant;
import dev.ttx.common.Controller;
import dev.ttx.common.activity.BaseActivity;
import dev.ttx.common.activity.InitialActivity;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.AppUtils;
import dev.ttx.common.util.BeanUtils;
import dev.ttx.common.util.DateUtils;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.common.util.FilesUtils;
import dev.ttx.common.util.ImageUtils;
import dev.ttx.common.util.JsonUtils;
import dev.ttx.common.util.SharedPreferenceUtils;
import dev.ttx.data.PacJobAttachType;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.data.PacJobTripStatusCode;
import dev.ttx.data.SignatureType;
import dev.ttx.dialog.InputMileageDialog;
import dev.ttx.dialog.InputReceiverNameDialog;
import dev.ttx.dialog.OilTicketDetailDialog;
import dev.ttx.dialog.OilTicketListDialog;
import dev.ttx.dialog.PhotoChoiceDialog;
import dev.ttx.dialog.ViewImageDialog;
import dev.ttx.fragment.PacJobAttachSliderDialogFragment;
import dev.ttx.listeners.OnPacJobDataChangedListener;
import dev.ttx.manager.CameraManager;
import dev.ttx.manager.DbQueriesManager;
import dev.ttx.manager.PacJobButtonManager;
import dev.ttx.manager.PacJobZoneMenuManager;
import dev.ttx.manager.UserManager;
import dev.ttx.plugin.googlemap.GoogleMapManager;
import dev.ttx.plugin.tableview.TableViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Screen for one job; its fields hold the job being shown, its derived status, and the views and
 * helpers that displayData refreshes each time the job changes.
 */
public class PacJobDetailActivity extends InitialActivity {
    /**
     * Job currently shown; displayData overwrites it, and the photo, zone, oil ticket and
     * close-job callbacks read it, so it must be non-null before any of them runs.
     */
    private PacJob pacJob;
    /**
     * The list object is refilled in place with clear and addAll rather than replaced, and after
     * each fill it is handed to pacJobButtonManager when one exists; it starts empty and stays
     * empty if no source supplies remarks.
     */
    private List<PacJobRejectRemark> pacJobRejectRemarkList = new ArrayList<>();
    /**
     * Derived from the job by DataUtils.getPacJobStatusCode and recomputed inside displayData, so
     * after a redraw it matches the job displayed; it decides which buttons, photo actions and
     * distance rows are visible.
     */
    private PacJobStatusCode pacJobStatusCode;
    private CommonHeaderTableAdapter pacJobObstacleHeaderTableAdapter;
    private PacJobObstacleBodyTableAdapter pacJobObstacleBodyTableAdapter;
    private PacJobTripStatusCode pacJobTripStatusCode;
    private RequestOptions glideRequestOptions;

    /**
     * Set from the intent in onCreate; isFromNotification and isFromTrip decide whether
     * onPostCreate fetches the job by id, and isFromNotification with isFromScan decides how
     * onBackPressed leaves.
     */
    private boolean isFromNotification = false;
    private boolean isFromScan = false;
    private boolean isFromTrip = false;
    /**
     * Trip data and status are read from the intent only on the trip path; no method here reads
     * them after onCreate.
     */
    private PacJobTrip pacJobTrip;

    private TextView pacjobShipmentNo, pacjobTtxTripNo, pacjobDeliverNo,
            pacjobVendorInv, pacjobVendorSite, pacjobRemark, pacjobWorkTypeName,
            pacjobStatus, pacjobLocationShipping, pacjobTimeShipping, pacjobTime,
            pacjobCustomer, pacjobCustomerAddress, pacjobContract, pacjobTel,
            pacjobVehicle, pacjobDriver, pacjobVehicleLastAddress,
            pacjobSigNatureDriverDate, pacjobSigNatureReceiverDate,
            pacjobDriverDistanceRemain, pacjobLocationShippingDriverRemark,
            pacjobTimeReceive;
    private ImageView pacjobIcon;
    private Button btnPacjobActivity, btnPacJobBack, btnPacJobSignature, btnPacJobCheckIn,
            btnPacJobObstacle;
    private ImageButton btnAddPhoto, btnAddPhotoReturnDoc, btnPacJobGoToVehicleLocation,
            btnPacJobGoToVehicleLastAddress, btnMenuPacJobLocationShipping,
            btnPacJobOilTicket;
    private LinearLayout shippingInfoContainer, driverDistanceRemainContainer,
            locationContainerForOneDest, locationContainerForMultiDest,
            receiverSignatureContainer, locationShippingDriverRemarkContainer,
            pacjobObstacleContainer, customerDataContainer, vehicleLastAddressContainer;
    private FlexboxLayout photoContainer, photoReturnDocContainer;
    private RecyclerView pacJobLocationList;
    private PacJobButtonManager pacJobButtonManager;
    private UserManager userManager;
    private CameraManager cameraManager;

    /**
     * Asks for confirmation before opening the phone app; it does nothing when the job or its
     * phone number is empty, and displayData attaches it only when the number is non-empty.
     */
    private View.OnClickListener onClickTel = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getContactTel())) {
                String title = String.format(getString(R.string.confirm_phone_call), pacJob.getContactTel());
                DialogUtils.showConfirmDialog(
                        PacJobDetailActivity.this,
                        title,
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // ACTION_VIEW with a tel URI opens the dialer with the number
                                // filled in rather than placing the call itself.
                                Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + pacJob.getContactTel()));
                                startActivity(callIntent);
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.confirm),
                        getString(R.string.cancel)
                );
            }
        }
    };

    /**
     * Offers camera or gallery for a normal photo; the camera path goes through CameraManager's
     * default request and the gallery path through request 91, and both end in onActivityResult,
     * where the image is uploaded with zone id 0.
     */
    private View.OnClickListener onClickAddPhoto = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            new PhotoChoiceDialog(PacJobDetailActivity.this, new PhotoChoiceDialog.Listeners() {
                @Override
                public void onSelectTakePhoto() {
                    cameraManager.takePhoto();
                }

                @Override
                public void onSelectPickGallery() {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 91: pick a normal photo from the gallery
                    startActivityForResult(intent, 91);
                }
            }).show();
        }
    };
    /**
     * Same choice as onClickAddPhoto but for return documents, so the results come back under
     * codes 92 and 90 and are uploaded as PacJobAttachType.RETURN_DOC.
     */
    private View.OnClickListener onClickAddPhotoReturnDoc = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            new PhotoChoiceDialog(PacJobDetailActivity.this, new PhotoChoiceDialog.Listeners() {
                @Override
                public void onSelectTakePhoto() {
                    // 92: take a return document photo
                    cameraManager.takePhoto(92);
                }

                @Override
                public void onSelectPickGallery() {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 90: pick a return document photo from the gallery
                    startActivityForResult(intent, 90);
                }
            }).show();
        }
    };

    private OnOneClickListener onClickMenuBackListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            onBackPressed();
        }
    };
    /**
     * Reloads the job from the server; the progress dialog shown first is dismissed by each
     * callback of loadPacJob.
     */
    private OnOneClickListener onClickMenuRefreshListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);
            loadPacJob();
        }
    };
    /**
     * Opens the job document in two requests: getViewJob, with the multi-destination flag sent as
     * 1 or 0, returns a string, which, when non-empty, is passed as is to getPacJobDoc; that
     * second reply is appended to the file source path to form the PDF URL. An empty reply at
     * either step shows the cannot-download alert, and each request callback dismisses the
     * progress dialog.
     */
    private OnOneClickListener onClickMenuViewDocListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            try {
                DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);

                ApiRequester.Request(ApiRequester.getService().getViewJob(pacJob.getPacId(), (pacJob.isMultiDest() ? 1 : 0)
                ), String.class, new ResponseAsyncListener<String>() {

                    @Override
                    public void OnSuccess(String response) {
                        if (!TextUtils.isEmpty(response)) {

                            ApiRequester.Request(ApiRequester.getService().getPacJobDoc(response, pacJob.getPacId(), "F", true),
                                    String.class, new ResponseAsyncListener<String>() {
                                        @Override
                                        public void OnSuccess(String response) {
                                            DialogUtils.dismissProgressDialog();
                                            if(!TextUtils.isEmpty(response)){
                                                // Built by plain concatenation, so the reply must be
                                                // a path relative to getFileSrcPath; a reply of
                                                // "docs/a.pdf" yields that prefix directly followed
                                                // by "docs/a.pdf".
                                                String docURL = HttpManager.getInstance().getFileSrcPath() + response;

                                                AppUtils.logI("OPENNING PDF => " + docURL);
                                                Bundle bundle = new Bundle();
                                                bundle.putString(RemotePDFViewerActivity.BUNDLE_KEY_URL, docURL);
                                                bundle.putString(RemotePDFViewerActivity.BUNDLE_KEY_TITLE, getString(R.string.title_pac_job));
                                                AppUtils.startNewActivity(PacJobDetailActivity.this, RemotePDFViewerActivity.class, bundle);
                                            }else{
                                                DialogUtils.showAlertDialog(
                                                        PacJobDetailActivity.this, getString(R.string.title_error),
                                                        getString(R.string.error_cannot_download_document_please_try_again)
                                                );
                                            }

                                        }

                                        @Override
                                        public void OnError(String message) {
                                            DialogUtils.dismissProgressDialog();
                                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                                        }

                                        @Override
                                        public void OnFailure(String message, Throwable t) {
                                            DialogUtils.dismissProgressDialog();
                                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                                        }
                                    });


                        } else {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(
                                    PacJobDetailActivity.this, getString(R.string.title_error),
                                    getString(R.string.error_cannot_download_document_please_try_again)
                            );
                        }
                    }

                    @Override
                    public void OnError(String message) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                    }

                    @Override
                    public void OnFailure(String message, Throwable t) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtils.showToast(getApplicationContext(), ex.getMessage());
            }
        }
    };

    /**
     * Handed to PacJobButtonManager; it stores and redisplays a non-null job and ignores null,
     * leaving the screen as it was.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedListener = new OnPacJobDataChangedListener() {
        @Override
        public void onPacJobChanged(PacJob pacJob) {
            if (pacJob != null) {
                PacJobDetailActivity.this.pacJob = pacJob;
                displayData(PacJobDetailActivity.this.pacJob);
            }
        }
    };

    /**
     * With two or more tickets a list dialog lets the user pick one, with exactly one its detail
     * dialog opens directly, and with none the click does nothing; either detail dialog reports a
     * signed ticket back through onOilTicketSignatureUploaded.
     */
    private OnOneClickListener onClickOilTicket = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (BeanUtils.isNotEmpty(pacJob)
                    && BeanUtils.isNotEmpty(pacJob.getPacjobOilTicketList())
                    && pacJob.getPacjobOilTicketList().size() > 0) {

                if (pacJob.getPacjobOilTicketList().size() > 1) {
                    new OilTicketListDialog(PacJobDetailActivity.this, pacJob, new OilTicketListDialog.OnOilTicketSelected() {
                        @Override
                        public void onSelected(PacJob selectedPacJob, PacJobOilTicket selectedPacJobOilTicket) {
                            OilTicketDetailDialog oilTicketDetailDialog = new OilTicketDetailDialog(PacJobDetailActivity.this, selectedPacJob, selectedPacJobOilTicket);
                            oilTicketDetailDialog.setSignatureUploadedListener(onOilTicketSignatureUploaded);
                            oilTicketDetailDialog.show();
                        }
                    }).show();

                } else {
                    PacJobOilTicket pacJobOilTicket = pacJob.getPacjobOilTicketList().get(0);

                    OilTicketDetailDialog oilTicketDetailDialog = new OilTicketDetailDialog(PacJobDetailActivity.this,
                            pacJob, pacJobOilTicket);
                    oilTicketDetailDialog.setSignatureUploadedListener(onOilTicketSignatureUploaded);
                    oilTicketDetailDialog.show();
                }

            }
        }
    };

    /**
     * Swaps the uploaded ticket into the job's ticket list at the first position whose ticket id
     * matches, then stops; if no id matches the list is left unchanged, and the screen is not
     * redrawn here.
     */
    private UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded onOilTicketSignatureUploaded = new UploadOilTicketSignatureAsyncTask.OnOilTicketSignatureUploaded() {
        @Override
        public void uploadSuccess(PacJobOilTicket pacJobOilTicket) {
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobOilTicketList()) && pacJob.getPacjobOilTicketList().size() > 0) {
                for (int i = 0; i < pacJob.getPacjobOilTicketList().size(); i++) {
                    PacJobOilTicket p = pacJob.getPacjobOilTicketList().get(i);
                    if (p.getTicketId() == pacJobOilTicket.getTicketId()) {
                        pacJob.getPacjobOilTicketList().set(i, pacJobOilTicket);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Runs after a signature upload; a null job shows a retry alert, otherwise the status is
     * recomputed and the job redisplayed.
     */
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess = new PacJobButtonManager.OnUploadSignatureSuccess() {
        @Override
        public void uploadSuccess(PacJob pjob, PacJobZone pacJobZone) {
            if (BeanUtils.isNotNull(pjob)) {
                // The old status must be captured before it is overwritten, because the
                // receiver-name prompt depends on what the status was before signing, not after.
                PacJobStatusCode oldStatus = pacJobStatusCode;

                pacJobStatusCode = DataUtils.getPacJobStatusCode(pjob);

                Controller.getInstance().checkLocationTrackUploaderServiceAllowedAndStarted();

                // A job that was waiting for shipping asks for the receiver name after signing
                if (oldStatus == PacJobStatusCode.WAIT_SHIPPING) {
                    // The prompt opens before displayData redraws; confirming it later saves the
                    // name, redisplays and offers to close the job.
                    inputReceiverName(pjob.getPacId(), pacJobZone.getZoneId());
                }

                displayData(pjob);


            } else {
                DialogUtils.showAlertDialog(
                        PacJobDetailActivity.this,
                        getString(R.string.title_error),
                        getString(R.string.alert_please_try_again)
                );
            }
        }
    };

    /**
     * Merges a closed zone's option value into the job: an existing entry with the same option,
     * zone and job ids is removed and the new one appended, so an entry for that key is replaced
     * rather than added twice. With a null value or no option list nothing is merged, but the job
     * is still redisplayed.
     */
    private ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener onPacJobZoneClosedListener = new ClosePacJobZoneAsyncTask.OnPacJobZoneClosedListener() {
        @Override
        public void onClosed(PacJobOptionValue pacJobOptionValue) {
            if (pacJobOptionValue != null && pacJob.getPacjobOptionValueList() != null) {

                for (int i = 0; i < pacJob.getPacjobOptionValueList().size(); i++) {
                    PacJobOptionValue pl = pacJob.getPacjobOptionValueList().get(i);
                    if (pacJobOptionValue.getOptionId() == pl.getOptionId()
                            && pacJobOptionValue.getZoneId() == pl.getZoneId()
                            && pacJobOptionValue.getPacId() == pl.getPacId()) {
                        // Removing inside the index loop works here because the loop breaks right
                        // away; for options with ids 1, 2, 3 and a new value for id 2, the result
                        // is 1, 3, 2.
                        pacJob.getPacjobOptionValueList().remove(i);
                        break;
                    }
                }

                pacJob.getPacjobOptionValueList().add(pacJobOptionValue);
            }

            displayData(pacJob);
        }
    };

    /**
     * Check-in callback; a non-null job is redisplayed, with displayData deriving its status again
     * from that job, and a null result is ignored.
     */
    private PacJobButtonManager.OnCheckedInSuccess onCheckedInSuccess = new PacJobButtonManager.OnCheckedInSuccess() {
        @Override
        public void checkedIn(PacJob pjob) {
            if (BeanUtils.isNotNull(pjob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pjob);

                displayData(pjob);
            }
        }
    };

    /**
     * Registered with PacJobButtonManager and also called by the mileage and force-close requests;
     * a null job is ignored, otherwise the returned job replaces the shown one through
     * displayData, which derives its status again.
     */
    private PacJobButtonManager.OnJobClosedSuccess onJobClosedSuccess = new PacJobButtonManager.OnJobClosedSuccess() {
        @Override
        public void jobClosed(PacJob pjob) {
            if (BeanUtils.isNotNull(pjob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);

                displayData(pjob);
            }
        }
    };

    /**
     * Called by UploadPacJobPhotoAsyncTask; success redraws the screen, photo rows included, from
     * the returned job, and failure shows the task's message in an alert.
     */
    private UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners onUploadPhotoListeners = new UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners() {
        @Override
        public void onUploadSuccess(PacJob pjob) {
            if (BeanUtils.isNotNull(pjob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(pjob);

            }
        }

        @Override
        public void onUploadFailed(String errorMessage) {
            DialogUtils.showAlertDialog(
                    PacJobDetailActivity.this,
                    getString(R.string.title_error),
                    errorMessage);
        }
    };

    /**
     * Used by the location adapter, zone menus and returned product screens; performs the same
     * redisplay as onPacJobDataChangedListener, guarded with BeanUtils.isNotNull.
     */
    private OnPacJobDataChangedListener onPacJobDataChangedAndDisplayListener = new OnPacJobDataChangedListener() {
        @Override
        public void onPacJobChanged(PacJob pacJob) {
            if (BeanUtils.isNotNull(pacJob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(pacJob);
            }
        }
    };

    /**
     * Attachment ids whose preview failed to load in Glide, filled by GlideRequestListener and
     * read by the long-press save option; entries are only set to true and never removed, so a
     * failed id stays marked for the life of the activity.
     */
    private Map<Integer, Boolean> photoErrorId = new HashMap<>();

    /**
     * A non-empty reply replaces the remark list, passes it to the button manager if one exists
     * and caches it as JSON under the same preference key that loadPacJobRejectRemarkList reads,
     * so later trip openings skip the request. An empty or null reply changes nothing; errors only
     * show a short toast.
     */
    private ResponseAsyncListener<List<PacJobRejectRemark>> onResponseGetPacJobRejectRemarkList = new ResponseAsyncListener<List<PacJobRejectRemark>>() {
        @Override
        public void OnSuccess(List<PacJobRejectRemark> response) {
            if (response != null && response.size() > 0) {
                pacJobRejectRemarkList.clear();
                pacJobRejectRemarkList.addAll(response);

                if (pacJobButtonManager != null) {
                    pacJobButtonManager.setPacJobRejectRemarkList(pacJobRejectRemarkList);
                }

                try {
                    SharedPreferenceUtils.getInstance().setStringPreferences(
                            "dev.ttx.PACJOB_REJECT_REMARK_LIST",
                            JsonUtils.toJson(pacJobRejectRemarkList)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }

        @Override
        public void OnError(String message) {
            String errorMsg = getString(R.string.title_error) + " : " + message;
            AppUtils.showToast(PacJobDetailActivity.this, errorMsg, Toast.LENGTH_SHORT);
        }

        @Override
        public void OnFailure(String message, Throwable t) {
            String errorMsg = getString(R.string.title_error) + " : " + message;
            AppUtils.showToast(PacJobDetailActivity.this, errorMsg, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Confirmed mileage closes the job with saveMileageAndCheckOutJob, sending the current
     * location code from the shared location tracker; the result goes through onJobClosedSuccess
     * like a normal close.
     */
    private InputMileageDialog.InputMileageCallback inputCloseJobMileageCallback = new InputMileageDialog.InputMileageCallback() {
        @Override
        public void onConfirm(int mileage) {

            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.closing_job), false);

            String gpsCode = BaseActivity.getLocationTracker().getLocation();
            ApiRequester.Request(ApiRequester.getService().saveMileageAndCheckOutJob(pacJob.getPacId(), mileage, gpsCode),
                    PacJob.class, new ResponseAsyncListener<PacJob>() {
                        @Override
                        public void OnSuccess(PacJob response) {
                            DialogUtils.dismissProgressDialog();

                            if (onJobClosedSuccess != null) {
                                onJobClosedSuccess.jobClosed(response);
                            }
                        }

                        @Override
                        public void OnError(String message) {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                        }

                        @Override
                        public void OnFailure(String message, Throwable t) {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                        }
                    });
        }
    };

    /**
     * Parses the three launch paths before the views are bound; onPostCreate then loads or
     * displays the job once initInstance has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pac_job_detail);

        // Shown first so the fetch paths have a dialog for loadPacJob to dismiss; on the direct
        // path onPostCreate dismisses it itself.
        DialogUtils.showProgressDialog(this, null, getString(R.string.loading), false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the exact string "Y" counts; a missing key falls back to "N", leaving the flag
            // false.
            isFromNotification = "Y".equals(extras.getString("FROM_NOTIFICATION", "N"));

            if (isFromNotification) {
                // จากการ click notification

                try {

                    // On this path the id arrives as a string; a non-numeric value makes parseInt
                    // throw, the catch swallows it and pacJob stays null, so onPostCreate shows
                    // the loading error and the screen finishes when the user confirms it.
                    String pacIdStr = extras.getString("PACJOB_ID");
                    if (!TextUtils.isEmpty(pacIdStr)) {
                        pacJob = new PacJob();
                        pacJob.setPacId(Integer.parseInt(pacIdStr));
                    }

                    // UPDATE STATUS เป็น OPENED
                    String messageId = extras.getString("google.message_id");
                    if (!TextUtils.isEmpty(messageId)) {
                        DbQueriesManager.getInstance().updateNotificationOpenedByMessageId(messageId, true);
                    }
                    // Runs only if the id and notification steps above did not throw, since an
                    // exception skips straight to the catch.
                    DataUtils.updateBadgeCount();


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // Read for every launch with extras; it only affects how onBackPressed returns.
            isFromScan = extras.getBoolean("FROM_SCAN", false);
        }

        if (!isFromNotification) {

            // Trip launches send the id as an int; -1 marks it missing and leaves pacJob null.
            isFromTrip = getIntent().getBooleanExtra("PACJOB_IS_FROM_TRIP", false);
            if (isFromTrip) {
                int pacJobId = getIntent().getIntExtra("PACJOB_ID", -1);
                pacJobTrip = Parcels.unwrap(getIntent().getParcelableExtra("PACJOB_TRIP"));
                pacJobTripStatusCode = (PacJobTripStatusCode) getIntent().getSerializableExtra("PACJOB_TRIP_STATUS");

                if (pacJobId != -1) {
                    pacJob = new PacJob();
                    pacJob.setPacId(pacJobId);
                }

                // Only trip launches load the reject remarks here; the direct path receives them
                // in the intent and the notification path loads none.
                loadPacJobRejectRemarkList();

            } else {
                // Direct path: the whole job and its reject remarks are parceled in, so no request
                // is made; a null or empty remark list leaves the field empty.
                pacJob = Parcels.unwrap(getIntent().getParcelableExtra("PACJOB"));
                List<PacJobRejectRemark> list = Parcels.unwrap(getIntent().getParcelableExtra("PACJOB_REJECT_REMARK_LIST"));
                if (list != null && list.size() > 0) {
                    pacJobRejectRemarkList.clear();
                    pacJobRejectRemarkList.addAll(list);
                }
            }
        }

        userManager = UserManager.getInstance();

        cameraManager = new CameraManager(this, 60);
        // Previews are centered inside their box, show a placeholder while loading and the error
        // drawable when a load fails.
        glideRequestOptions = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);

        initToolbar();
        initInstance();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only the notification and trip paths know just an id, so only they fetch the job. The
        // progress dialog from onCreate is closed by that request's callbacks. Without an id the
        // job stays null and displayData shows the error.
        if ((isFromNotification || isFromTrip) && pacJob != null) {
            loadPacJob();
        } else {
            displayData(pacJob);

            DialogUtils.dismissProgressDialog();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Notification and scan launches just go back; any other caller receives RESULT_OK with the
     * current, possibly changed job under "PACJOB" so it can refresh its own copy.
     */
    @Override
    public void onBackPressed() {
        if (isFromNotification || isFromScan) {
            super.onBackPressed();
        } else {
            Intent i = new Intent();
            i.putExtra("PACJOB", Parcels.wrap(pacJob));

            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled camera, gallery or signature screens leave the
     * screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // signature result
                case 153:

                    // processSignatureDataFromActivityResult reads the updated job, an optional
                    // zone and the saved image path from these extras and ignores a null or empty
                    // bundle.
                    processSignatureDataFromActivityResult(data.getExtras());

                    break;
                // normal photo taken with the camera
                case 0:
                    // resultTakePhoto must come first because savePhotoAndUpload reads the bitmap
                    // from cameraManager; zone id 0 is used for photos added from this screen.
                    cameraManager.resultTakePhoto(requestCode, resultCode, data);
                    savePhotoAndUpload(0, PacJobAttachType.NORMAL);
                    break;

                // return document photo taken with the camera
                case 92:
                    cameraManager.resultTakePhoto(requestCode, resultCode, data);
                    savePhotoAndUpload(0, PacJobAttachType.RETURN_DOC);
                    break;

                // photo picked from the gallery (91 normal, 90 return document)
                case 91:
                case 90:
                    // Both gallery codes share this path and differ only in the attachment type
                    // chosen below; without a returned URI only a toast is shown.
                    if (data != null && data.getData() != null && data.getData() instanceof Uri) {
                        uploadPhotoFromGallery(data.getData(),
                                0,
                                requestCode == 90 ?
                                        PacJobAttachType.RETURN_DOC :
                                        PacJobAttachType.NORMAL
                        );
                    } else {
                        AppUtils.showToast(this, getString(R.string.error_cannot_load_photo_from_gallery));
                    }
                    break;

                // product check list
                case 97:
                    // The product check screen may ask to forward to the check-list or remote-scan
                    // screen; otherwise it may return an updated job directly.
                    boolean startProductCheckList = false;
                    boolean startProductRemoteScan = false;

                    if (data != null) {
                        startProductCheckList = data.getBooleanExtra("FORWARD_TO_PRODUCT_CHECK_LIST", false);
                        startProductRemoteScan = data.getBooleanExtra("FORWARD_TO_PRODUCT_REMOTE_SCAN", false);
                    }


                    if (startProductCheckList) {

                        Bundle bundleData = new Bundle();
                        bundleData.putParcelable("PACJOB", Parcels.wrap(pacJob));
                        // The sort order from the previous screen is passed on, defaulting to 0,
                        // and the forwarded screen's result returns under code 95 or 94.
                        bundleData.putInt("PRODUCT_TABLE_SORT_BY", data.getIntExtra("PRODUCT_TABLE_SORT_BY", 0));

                        AppUtils.startNewActivityWithResult(this,
                                PacJobProductCheckListActivity.class,
                                bundleData,
                                95);

                    } else if (startProductRemoteScan) {
                        Bundle bundleData = new Bundle();
                        bundleData.putParcelable("PACJOB", Parcels.wrap(pacJob));
                        bundleData.putInt("PRODUCT_TABLE_SORT_BY", data.getIntExtra("PRODUCT_TABLE_SORT_BY", 0));

                        AppUtils.startNewActivityWithResult(this,
                                PacJobProductRemoteScanActivity.class,
                                bundleData,
                                94);
                    } else {
                        if (data != null) {
                            PacJob pj = Parcels.unwrap(data.getParcelableExtra("PACJOB"));
                            if (pj != null) {
                                onPacJobDataChangedAndDisplayListener.onPacJobChanged(pj);
                            }
                        }
                    }
                    break;

                // results of the product check list (95) and remote scan (94) screens
                case 95:
                case 94:
                    // The returned job, if any, is redisplayed; a null job leaves the screen as it
                    // is.
                    PacJob pj = Parcels.unwrap(data.getParcelableExtra("PACJOB"));
                    if (pj != null) {
                        onPacJobDataChangedAndDisplayListener.onPacJobChanged(pj);
                    }
                    break;
            }


        }
    }


    /**
     * Permission results are forwarded only to CameraManager, which finishes the camera permission
     * flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        cameraManager.resultPermissionRequest(requestCode, permissions, grantResults);
    }

    /**
     * Wires the toolbar back, refresh and document buttons to their listeners.
     */
    private void initToolbar() {
        ImageButton btnBack = findViewById(R.id.btnToolbarBack),
                btnRefresh = findViewById(R.id.btnToolbarRefresh),
                btnViewDoc = findViewById(R.id.btnToolbarViewDoc);

        btnBack.setOnClickListener(onClickMenuBackListeners);
        btnRefresh.setOnClickListener(onClickMenuRefreshListeners);
        btnViewDoc.setOnClickListener(onClickMenuViewDocListeners);
    }


    /**
     * Binds all views and tints icons; it must run before displayData, which writes into these
     * views.
     */
    private void initInstance() {
        pacjobShipmentNo = findViewById(R.id.pacjobShipmentNo);
        pacjobTtxTripNo = findViewById(R.id.pacJobTtxTripNo);
        pacjobDeliverNo = findViewById(R.id.pacJobDeliverNo);
        pacjobVendorInv = findViewById(R.id.pacjobVendorInv);
        pacjobVendorSite = findViewById(R.id.pacjobVendorSite);
        pacjobRemark = findViewById(R.id.pacjobRemark);
        pacjobWorkTypeName = findViewById(R.id.pacjobWorkTypeName);
        pacjobStatus = findViewById(R.id.pacjobStatus);

        pacjobLocationShipping = findViewById(R.id.pacjobLocationShipping);
        pacjobTimeShipping = findViewById(R.id.pacjobTimeShipping);

        pacjobTime = findViewById(R.id.pacjobTime);
        pacjobCustomer = findViewById(R.id.pacjobCustomer);
        pacjobCustomerAddress = findViewById(R.id.pacjobCustomerAddress);
        pacjobContract = findViewById(R.id.pacjobContract);
        pacjobTel = findViewById(R.id.pacjobTel);
        pacjobLocationShippingDriverRemark = findViewById(R.id.pacjobLocationShippingDriverRemark);
        btnPacjobActivity = findViewById(R.id.btnPacjobActivity);
        btnPacJobBack = findViewById(R.id.btnPacJobBack);
        btnPacJobSignature = findViewById(R.id.btnPacJobSignature);
        btnPacJobCheckIn = findViewById(R.id.btnPacJobCheckIn);
        btnPacJobObstacle = findViewById(R.id.btnPacJobObstacle);

        pacjobVehicle = findViewById(R.id.pacjobVehicle);
        pacjobDriver = findViewById(R.id.pacjobDriver);
        pacjobVehicleLastAddress = findViewById(R.id.pacjobVehicleLastAddress);

        pacjobSigNatureDriverDate = findViewById(R.id.pacjobSigNatureDriverDate);
        pacjobSigNatureReceiverDate = findViewById(R.id.pacjobSigNatureReceiverDate);

        pacjobDriverDistanceRemain = findViewById(R.id.pacjobDriverDistanceRemain);

        shippingInfoContainer = findViewById(R.id.shippingInfoContainer);
        driverDistanceRemainContainer = findViewById(R.id.driverDistanceRemainContainer);

        photoContainer = findViewById(R.id.photoContainer);
        photoReturnDocContainer = findViewById(R.id.photoReturnDocContainer);

        btnAddPhoto = findViewById(R.id.btnAddPhoto);
        btnAddPhotoReturnDoc = findViewById(R.id.btnAddPhotoReturnDoc);

        btnPacJobGoToVehicleLocation = findViewById(R.id.btnPacJobGoToVehicleLocation);
        btnPacJobGoToVehicleLastAddress = findViewById(R.id.btnPacJobGoToVehicleLastAddress);

        locationContainerForOneDest = findViewById(R.id.locationContainerForOneDest);
        locationContainerForMultiDest = findViewById(R.id.locationContainerForMultiDest);

        receiverSignatureContainer = findViewById(R.id.receiverSignatureContainer);
        locationShippingDriverRemarkContainer = findViewById(R.id.locationShippingDriverRemarkContainer);

        pacjobObstacleContainer = findViewById(R.id.pacjobObstacleContainer);
        customerDataContainer = findViewById(R.id.customerDataContainer);
        vehicleLastAddressContainer = findViewById(R.id.vehicleLastAddressContainer);
        pacJobLocationList = findViewById(R.id.pacJobLocationList);

        pacjobIcon = findViewById(R.id.pacjobIcon);

        btnMenuPacJobLocationShipping = findViewById(R.id.btnMenuPacJobLocationShipping);

        btnPacJobOilTicket = findViewById(R.id.btnPacJobOilTicket);

        // The header is set up only when a job already exists, which on the notification and trip
        // paths means a job holding just the id.
        setupJobObstacleListTable();

        pacjobIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);


        DataUtils.applyDrawableToThemeColorPrimary(PacJobDetailActivity.this, btnMenuPacJobLocationShipping.getDrawable());

        DataUtils.applyDrawableToThemeColorPrimary(PacJobDetailActivity.this, btnAddPhoto.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(PacJobDetailActivity.this, btnAddPhotoReturnDoc.getDrawable());


        DataUtils.applyDrawableToThemeColorPrimary(PacJobDetailActivity.this, btnPacJobGoToVehicleLocation.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(PacJobDetailActivity.this, btnPacJobOilTicket.getDrawable());

        // Vertical list for multi-destination locations; displayData sets its adapter.
        LinearLayoutManager llm = new LinearLayoutManager(PacJobDetailActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        pacJobLocationList.setLayoutManager(llm);
    }

    private TableView pacJobObstacleListTable;

    private void setupJobObstacleListTable() {
        pacJobObstacleListTable = findViewById(R.id.pacJobObstacleListTable);
        if (pacJobObstacleListTable != null && pacJob != null) {

            pacJobObstacleBodyTableAdapter = new PacJobObstacleBodyTableAdapter(this, pacJob, pacJob.getPacJobRejectRemarkValueList());
            pacJobObstacleHeaderTableAdapter = pacJobObstacleBodyTableAdapter.getHeaderTableAdapter();

            // The column count comes from the header adapter, and the weights for the first four
            // columns are relative to the table's weight sum set below.
            final TableColumnWeightModel columnModel = new TableColumnWeightModel(pacJobObstacleHeaderTableAdapter.getHeaderColumnCount());
            columnModel.setColumnWeight(0, 2);
            columnModel.setColumnWeight(1, 7);
            columnModel.setColumnWeight(2, 10);
            columnModel.setColumnWeight(3, 8);

            pacJobObstacleListTable.setWeightSum(35);
            pacJobObstacleListTable.setColumnCount(pacJobObstacleHeaderTableAdapter.getHeaderColumnCount());
            pacJobObstacleListTable.setDividerPadding(1);
            pacJobObstacleListTable.setColumnModel(columnModel);

            pacJobObstacleListTable.setHeaderAdapter(pacJobObstacleHeaderTableAdapter);

            pacJobObstacleListTable.setHeaderBackgroundColor(getResources().getColor(R.color.grayLight));
        }
    }

    /**
     * Central redraw: stores the job, recomputes the status and rebuilds text, visibility and
     * listeners from it. An empty job instead shows an error dialog whose OK button finishes the
     * activity. Each call creates fresh adapters and a fresh PacJobButtonManager, so only the
     * bound views carry over from the previous job.
     */
    private void displayData(PacJob pacJob) {
        // Stored first because helpers called below, such as checkAndDisplayVehicleLastAddress and
        // the button manager, read the field rather than the parameter.
        this.pacJob = pacJob;

        if (BeanUtils.isNotEmpty(pacJob)) {

            // Recomputed here, so any status a caller set just before calling displayData is
            // overwritten by the value for this job.
            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);

            pacjobShipmentNo.setText(
                    BeanUtils.isNotEmpty(pacJob.getShipmentNo()) ? pacJob.getShipmentNo() : "-"
            );
            pacjobWorkTypeName.setText(
                    BeanUtils.isNotEmpty(pacJob.getWorkTypeName()) ? pacJob.getWorkTypeName() : "-"
            );
            pacjobVendorInv.setText(
                    BeanUtils.isNotEmpty(pacJob.getVendorInv()) ? pacJob.getVendorInv() : "-"
            );
            pacjobTtxTripNo.setText(
                    BeanUtils.isNotEmpty(pacJob.getRtNo()) ? pacJob.getRtNo() : "-"
            );
            pacjobDeliverNo.setText(
                    BeanUtils.isNotEmpty(pacJob.getRtRefNo()) ? pacJob.getRtRefNo() : "-"
            );
            pacjobVendorSite.setText(
                    BeanUtils.isNotEmpty(pacJob.getVendorSite()) ? pacJob.getVendorSite() : "-"
            );
            pacjobRemark.setText(
                    BeanUtils.isNotEmpty(pacJob.getRemark()) ? pacJob.getRemark() : "-"
            );

            DataUtils.setPacJobStatusTextViewStyle(this, pacjobStatus, pacJob);

            pacjobTime.setText(
                    BeanUtils.isNotEmpty(pacJob.getPacjobAddDate()) ? DateUtils.formatDate(pacJob.getPacjobAddDate(), "dd/MM/yyyy HH:mm") : "-"
            );
            // Filled only from a single-destination shipping zone and used for the
            // remaining-distance text; it stays null for multi-destination jobs.
            String zonePoint = null;
            if (pacJob.isMultiDest()) {
                // กรณี หลายสถานที่
                pacjobIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_markers_2_dark_gray));

                locationContainerForOneDest.setVisibility(View.GONE);
                receiverSignatureContainer.setVisibility(View.GONE);
                locationContainerForMultiDest.setVisibility(View.VISIBLE);

                // A new adapter is set on every redraw, so the list reflects this job.
                LocationAdapter adapter = new LocationAdapter(this, pacJob);

                adapter.setOnPacJobDataChangedListener(onPacJobDataChangedAndDisplayListener);
                pacJobLocationList.setAdapter(adapter);

            } else {
                // กรณี จุดเดียว
                pacjobIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_marker_dark_gray));
                locationContainerForOneDest.setVisibility(View.VISIBLE);
                receiverSignatureContainer.setVisibility(View.VISIBLE);
                locationContainerForMultiDest.setVisibility(View.GONE);

                // Only zones of type 1 fill the shipping fields; if several type-1 zones exist,
                // each overwrites the previous one, so the last in the list wins.
                if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {
                    for (PacJobZone pz : pacJob.getPacjobZone()) {
                        if (BeanUtils.isNotEmpty(pz)) {
                            // zone type 0 is loading, 1 is shipping
                            if (pz.getZoneType() != 0) {

                                if (pz.getZoneType() == 1) {
                                    pacjobLocationShipping.setText(
                                            BeanUtils.isNotEmpty(pz.getZoneName()) ? pz.getZoneName() : "-"
                                    );
                                    pacjobTimeShipping.setText(
                                            BeanUtils.isNotEmpty(pz.getZoneDate()) ? DateUtils.formatDate(pz.getZoneDate(), "dd/MM/yyyy HH:mm") : "-"
                                    );
                                    zonePoint = pz.getZonePoint();
                                    // The menu listener keeps this job and zone; the next redraw
                                    // replaces it.
                                    btnMenuPacJobLocationShipping.setOnClickListener(new OnClickPacJobZoneMenu(pacJob, pz, onPacJobDataChangedAndDisplayListener));

                                    if (!TextUtils.isEmpty(pz.getZoneDriverRemark())) {
                                        pacjobLocationShippingDriverRemark.setText(pz.getZoneDriverRemark());
                                        locationShippingDriverRemarkContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        pacjobLocationShippingDriverRemark.setText(null);
                                        locationShippingDriverRemarkContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }

                // สำหรับ HUB ไม่สามารถเช็คอินได้!
                if (UserManager.getInstance().isHubUser()) {
                    btnMenuPacJobLocationShipping.setVisibility(View.GONE);
                }


            }

            // สำหรับ Driver จะไม่เห็น
            if (!userManager.isDriver()) {
                // รถ / ชื่อ Driver / ที่อยู่ล่าสุด
                pacjobVehicle.setText(
                        BeanUtils.isNotEmpty(pacJob.getObjectName()) ? pacJob.getObjectName() : "-"
                );
                pacjobDriver.setText(
                        BeanUtils.isNotEmpty(pacJob.getObjectDriverName()) ? pacJob.getObjectDriverName() : "-"
                );

                shippingInfoContainer.setVisibility(View.VISIBLE);

                checkAndDisplayVehicleLastAddress(false);

                // Distance is shown only while waiting to receive or to ship; for WAIT_RECEIVE no
                // distance is computed here, so distanceRemain and the destination text stay
                // empty.
                if ((pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE || pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING)) {
                    driverDistanceRemainContainer.setVisibility(View.VISIBLE);
                    String distanceRemain = "";
                    String to = "";
                    if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {

                    } else {

                        distanceRemain = DataUtils.calculateDistanceBetweenPoint(PacJobDetailActivity.this,
                                pacJob.getObjectLastPosition(),
                                zonePoint);
                        to = getString(R.string.location_shipping) + " " + pacjobLocationShipping.getText().toString();
                    }

                    // calculateDistanceBetweenPoint reports failure with the cannot-find-address
                    // string, so that text is shown alone and the map button removed.
                    if (distanceRemain.equals(getString(R.string.error_cannot_find_address))) {
                        pacjobDriverDistanceRemain.setText(distanceRemain);
                        btnPacJobGoToVehicleLocation.setOnClickListener(null);
                        btnPacJobGoToVehicleLocation.setVisibility(View.GONE);
                    } else {
                        // Builds the distance, the word for "to" and the shipping location label
                        // with its name, then adds a second line in brackets with the last update
                        // time in dd/MM/yyyy HH:mm:ss when that time exists.
                        distanceRemain = distanceRemain + " " + getString(R.string.title_to) + " " + to;
                        try {
                            if (BeanUtils.isNotNull(pacJob.getObjectLastTime())) {
                                distanceRemain = distanceRemain + "\n(" + getString(R.string.title_last_update) + " " + DateUtils.formatDate(pacJob.getObjectLastTime(), "dd/MM/yyyy HH:mm:ss") + ") ";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        pacjobDriverDistanceRemain.setText(distanceRemain);
                        btnPacJobGoToVehicleLocation.setVisibility(View.VISIBLE);
                        // The button opens the map at the vehicle's last position.
                        btnPacJobGoToVehicleLocation.setOnClickListener(new OnClickGotoVehicleLocation(pacJob.getObjectLastPosition()));
                    }
                } else {
                    driverDistanceRemainContainer.setVisibility(View.GONE);
                }
            } else {
                shippingInfoContainer.setVisibility(View.GONE);
            }

            // A fresh table adapter is set on each redraw; an empty or null remark list hides the
            // section.
            if (pacJob.getPacJobRejectRemarkValueList() != null
                    && pacJob.getPacJobRejectRemarkValueList().size() > 0) {

                pacjobObstacleContainer.setVisibility(View.VISIBLE);

                pacJobObstacleBodyTableAdapter = new PacJobObstacleBodyTableAdapter(this, pacJob, pacJob.getPacJobRejectRemarkValueList());

                pacJobObstacleListTable.setDataAdapter(pacJobObstacleBodyTableAdapter);

                // The height is adjusted after posting so the rows have been added before
                // TableViewUtils measures the table.
                pacJobObstacleListTable.post(new Runnable() {
                    @Override
                    public void run() {
                        TableViewUtils.setTableViewHeight(pacJobObstacleListTable);
                    }
                });

            } else {
                pacjobObstacleContainer.setVisibility(View.GONE);
            }

            // job mode 3 has no customer data
            if (pacJob.getJobMode() == 3) {
                pacjobCustomer.setText("-");
                pacjobContract.setText("-");
                pacjobCustomerAddress.setText("-");
                pacjobTel.setText("-");

                pacjobTel.setOnClickListener(null);
                customerDataContainer.setVisibility(View.GONE);
            } else {
                // The contact name wins; otherwise the customer's first and last names are joined
                // with one space, so first "Ann" with no last name gives "Ann", and when both are
                // empty the field shows "-".
                String custName = null;

                if (BeanUtils.isNotEmpty(pacJob.getContactName())) {
                    custName = pacJob.getContactName();

                } else if (BeanUtils.isNotEmpty(pacJob.getPacjobCustomer())) {
                    PacJobCustomer cust = pacJob.getPacjobCustomer();
                    StringBuilder stringBuilder = new StringBuilder();

                    if (BeanUtils.isNotEmpty(cust.getCustomerFirstName())) {
                        stringBuilder.append(cust.getCustomerFirstName());
                    }
                    if (BeanUtils.isNotEmpty(cust.getCustomerLastName())) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(" ");
                        }
                        stringBuilder.append(cust.getCustomerLastName());
                    }

                    custName = stringBuilder.toString();
                }


                if (BeanUtils.isNotEmpty(custName)) {
                    pacjobCustomer.setText(custName);
                } else {
                    pacjobCustomer.setText("-");
                }

                pacjobContract.setText(
                        BeanUtils.isNotEmpty(pacJob.getContactName()) ? pacJob.getContactName() : "-"
                );
                pacjobCustomerAddress.setText(
                        BeanUtils.isNotEmpty(pacJob.getCustomerSendDocs()) ? pacJob.getCustomerSendDocs() : "-"
                );

                // The number is underlined and made clickable only when present; otherwise the
                // listener is cleared so a previous job's number cannot be dialed.
                if (!TextUtils.isEmpty(pacJob.getContactTel())) {
                    SpannableString content = new SpannableString(pacJob.getContactTel());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    pacjobTel.setText(content);

                    pacjobTel.setOnClickListener(onClickTel);
                } else {
                    pacjobTel.setText("-");

                    pacjobTel.setOnClickListener(null);
                }
            }

            if (BeanUtils.isNotEmpty(pacJob.getSignatureDriverDate())) {
                pacjobSigNatureDriverDate.setText(
                        DateUtils.formatDate(pacJob.getSignatureDriverDate(), "dd/MM/yyyy HH:mm")
                );
            } else {
                pacjobSigNatureDriverDate.setText("-");
            }

            if (BeanUtils.isNotEmpty(pacJob.getSignatureReceiverDate())) {
                SpannableString content = new SpannableString(
                        DateUtils.formatDate(pacJob.getSignatureReceiverDate(), "dd/MM/yyyy HH:mm")
                );
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                pacjobSigNatureReceiverDate.setText(content);
                // Tapping the receiver signature date loads and shows the signature image.
                pacjobSigNatureReceiverDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJob.getPacId(), SignatureType.RECEIVER));
            } else {
                pacjobSigNatureReceiverDate.setText("-");
            }

            // Drivers may add photos and see the oil ticket button until the job reaches a hub,
            // finished, closed or cancelled status.
            if (userManager.isDriver()
                    && pacJobStatusCode != PacJobStatusCode.WAIT_TO_HUB
                    && pacJobStatusCode != PacJobStatusCode.FINISHED
                    && pacJobStatusCode != PacJobStatusCode.CLOSED
                    && pacJobStatusCode != PacJobStatusCode.CANCELLED) {

                btnAddPhoto.setOnClickListener(onClickAddPhoto);
                btnAddPhoto.setVisibility(View.VISIBLE);

                btnAddPhotoReturnDoc.setVisibility(View.VISIBLE);
                btnAddPhotoReturnDoc.setOnClickListener(onClickAddPhotoReturnDoc);

                btnPacJobOilTicket.setVisibility(View.VISIBLE);

            } else {
                // สถานะ ฟินิช / close / user แบบ hub หรือ User แบบ DC ให้เพิ่มรูป
                if ((pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED)
                        && (userManager.isHubUser() || userManager.isDcUser())) {
                    btnAddPhoto.setVisibility(View.VISIBLE);
                    btnAddPhotoReturnDoc.setVisibility(View.VISIBLE);

                    btnAddPhoto.setOnClickListener(onClickAddPhoto);
                    btnAddPhotoReturnDoc.setOnClickListener(onClickAddPhotoReturnDoc);
                } else {

                    btnAddPhoto.setVisibility(View.GONE);
                    btnAddPhotoReturnDoc.setVisibility(View.GONE);
                }

                btnPacJobOilTicket.setVisibility(View.GONE);
            }

            // Runs after the role checks above and decides the oil ticket button by itself: it is
            // shown with its listener whenever the job has tickets, and hidden otherwise, whatever
            // the role.
            if (pacJob.getPacjobOilTicketList() != null && pacJob.getPacjobOilTicketList().size() > 0) {
                btnPacJobOilTicket.setVisibility(View.VISIBLE);
                btnPacJobOilTicket.setOnClickListener(onClickOilTicket);
            } else {
                btnPacJobOilTicket.setVisibility(View.GONE);
            }

            // A new manager is built for the redrawn job, and all buttons, callbacks and reject
            // remarks are set before manipulate applies them.
            pacJobButtonManager = new PacJobButtonManager(PacJobDetailActivity.this, this.pacJob);
            pacJobButtonManager.setBtnAction(btnPacjobActivity);
            pacJobButtonManager.setBtnBack(btnPacJobBack);
            pacJobButtonManager.setBtnSignature(btnPacJobSignature, onUploadSignatureSuccess);
            pacJobButtonManager.setBtnCheckIn(btnPacJobCheckIn);

            pacJobButtonManager.setBtnJobObstacle(btnPacJobObstacle);

            pacJobButtonManager.setOnCheckedInSuccess(onCheckedInSuccess);
            pacJobButtonManager.setOnJobClosedSuccess(onJobClosedSuccess);
            pacJobButtonManager.setOnPacJobZoneClosedListener(onPacJobZoneClosedListener);
            pacJobButtonManager.setOnPacJobDataChangedListener(onPacJobDataChangedListener);

            pacJobButtonManager.setPacJobRejectRemarkList(pacJobRejectRemarkList);

            // The check-in button is set here only while waiting to ship, using the nearest
            // breakpoint not yet checked in from the first direction; in other statuses this
            // method does not change its visibility before manipulate runs.
            if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                if (BeanUtils.isNotEmpty(pacJob.getPacjobDirection())
                        && BeanUtils.isNotEmpty(pacJob.getPacjobDirection().get(0))) {
                    PacJobDirectionList breakpoint = DataUtils.findNearestUnCheckInBreakPoint(
                            pacJob.getPacjobDirection().get(0).getDirectionList()
                    );
                    if (BeanUtils.isNotNull(breakpoint)) {

                        pacJobButtonManager.setBreakpointToCheckIn(breakpoint);
                        btnPacJobCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        btnPacJobCheckIn.setVisibility(View.GONE);
                    }
                } else {
                    btnPacJobCheckIn.setVisibility(View.GONE);
                }
            }

            pacJobButtonManager.manipulate();
            // Photos are redrawn last, from the job's attachment list.
            addPhotoToContainer(pacJob.getPacjobAttach());

        } else {
            DialogUtils.showAlertDialog(
                    this, getString(R.string.title_error),
                    getString(R.string.error_loading_detail),
                    getString(R.string.ok),
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }

            );
        }
    }

    /**
     * Shows the vehicle's last known address while the job is open; finished, closed and cancelled
     * jobs hide the section. Without a usable address it shows "-" and, for open jobs, posts one
     * fetch whose reply calls back here.
     */
    private void checkAndDisplayVehicleLastAddress(boolean isFromThread) {
        if (BeanUtils.isNotEmpty(pacJob.getVehicleLastAddress())
                && pacJobStatusCode != PacJobStatusCode.CLOSED
                && pacJobStatusCode != PacJobStatusCode.FINISHED
                && pacJobStatusCode != PacJobStatusCode.CANCELLED
                && !TextUtils.isEmpty(pacJob.getVehicleLastAddress().getAddress())
                && !TextUtils.isEmpty(pacJob.getVehicleLastAddress().getLatLng())) {
            pacjobVehicleLastAddress.setText(pacJob.getVehicleLastAddress().getAddress());
            btnPacJobGoToVehicleLastAddress.setOnClickListener(new OnClickGotoVehicleLocation(pacJob.getVehicleLastAddress().getLatLng()));
            btnPacJobGoToVehicleLastAddress.setVisibility(View.VISIBLE);
            vehicleLastAddressContainer.setVisibility(View.VISIBLE);
        } else {
            vehicleLastAddressContainer.setVisibility(View.VISIBLE);
            pacjobVehicleLastAddress.setText("-");
            btnPacJobGoToVehicleLastAddress.setOnClickListener(null);
            btnPacJobGoToVehicleLastAddress.setVisibility(View.GONE);

            //load lastaddress
            if (pacJobStatusCode == PacJobStatusCode.CLOSED
                    || pacJobStatusCode == PacJobStatusCode.FINISHED
                    || pacJobStatusCode == PacJobStatusCode.CANCELLED) {
                vehicleLastAddressContainer.setVisibility(View.GONE);
            } else {
                // The fetch reply passes true, so a reply still lacking an address does not post
                // another fetch and loop.
                if (!isFromThread) {
                    pacjobVehicleLastAddress.post(new LoadLastAddressAsync());
                }
            }
        }
    }

    /**
     * A Runnable posted to a view, so it runs on the main thread; the server call itself is
     * asynchronous through ApiRequester.
     */
    class LoadLastAddressAsync implements Runnable {

        public LoadLastAddressAsync() {
        }

        @Override
        public void run() {
            try {
                if (BeanUtils.isNotEmpty(pacJob)
                        && BeanUtils.isNotEmpty(pacJob.getObjectIMEI())) {
                    findLastAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }

        /**
         * Requires the vehicle IMEI; the reply is stored on the current job and redrawn without
         * starting another fetch.
         */
        private void findLastAddress() throws Exception {
            if (BeanUtils.isNotEmpty(pacJob) && !TextUtils.isEmpty(pacJob.getObjectIMEI())) {

                ApiRequester.Request(
                        ApiRequester.getService().getLastAddressByIMEI(pacJob.getObjectIMEI()),
                        VehicleLastAddress.class, new ResponseAsyncListener<VehicleLastAddress>() {
                            @Override
                            public void OnSuccess(VehicleLastAddress response) {
                                try {

                                    if (response != null && pacJob != null) {

                                        pacJob.setVehicleLastAddress(response);
                                        checkAndDisplayVehicleLastAddress(true);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }

                            // Errors and failures are ignored, so the address stays "-".
                            @Override
                            public void OnError(String message) {

                            }

                            @Override
                            public void OnFailure(String message, Throwable t) {

                            }
                        }
                );
            }
        }
    }

    /**
     * Fetches the job by the id in pacJob, so pacJob must be non-null; each callback dismisses the
     * progress dialog, and a null success reply leaves the screen unchanged. displayData
     * recomputes the status from the fetched job.
     */
    private void loadPacJob() {
        ApiRequester.Request(ApiRequester.getService().getPacJobDetail(pacJob.getPacId()), PacJob.class, new ResponseAsyncListener<PacJob>() {
            @Override
            public void OnSuccess(PacJob response) {
                DialogUtils.dismissProgressDialog();

                if (BeanUtils.isNotNull(response)) {
                    pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                    displayData(response);
                }
            }

            @Override
            public void OnError(String message) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
            }

            @Override
            public void OnFailure(String message, Throwable t) {
                DialogUtils.dismissProgressDialog();
                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);

            }
        });
    }


    /**
     * Saves the camera bitmap as a compressed JPEG named temp in the app's temp directory and
     * starts the upload; without a bitmap nothing happens. On the save failure paths the progress
     * dialog is dismissed here, while on the upload path it is left open when the task starts.
     */
    private void savePhotoAndUpload(int zoneId, PacJobAttachType pacJobAttachType) {
        if (BeanUtils.isNotEmpty(cameraManager.getPhotoAsBitmap())) {
            DialogUtils.showProgressDialog(this, null, getString(R.string.saving), false);
            try {
                String photoPath = cameraManager.savePhotoWithCompress("temp", AppConstant.DIR_APP_TMP, MagicalCamera.JPEG, 50, 720, 480);

                if (!TextUtils.isEmpty(photoPath)) {
                    // THREAD_POOL_EXECUTOR lets the upload run alongside other AsyncTasks instead
                    // of queuing behind them on the serial default executor.
                    new UploadPacJobPhotoAsyncTask(this,
                            pacJob,
                            pacJobAttachType,
                            zoneId,
                            photoPath,
                            onUploadPhotoListeners)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    DialogUtils.dismissProgressDialog();
                    AppUtils.showToast(this, getString(R.string.error_cannot_save_photo));
                }
            } catch (Exception ex) {
                DialogUtils.dismissProgressDialog();
                ex.printStackTrace();
                AppUtils.showToast(this, ex.getMessage());
            }
        }
    }

    /**
     * Resolves the gallery URI to a file path and uploads that file as it is, without
     * recompressing; a URI that yields no path dismisses the dialog and shows a toast.
     */
    private void uploadPhotoFromGallery(Uri uri, int zoneId, PacJobAttachType pacJobAttachType) {
        if (BeanUtils.isNotEmpty(uri)) {
            DialogUtils.showProgressDialog(this, null, getString(R.string.saving), false);
            try {

                String imagePath = AppUtils.getRealPathFromURI(uri, this);


                if (!TextUtils.isEmpty(imagePath)) {
                    new UploadPacJobPhotoAsyncTask(this,
                            pacJob,
                            pacJobAttachType,
                            zoneId,
                            imagePath,
                            onUploadPhotoListeners)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    DialogUtils.dismissProgressDialog();
                    AppUtils.showToast(this, getString(R.string.error_cannot_save_photo));
                }
            } catch (Exception ex) {
                DialogUtils.dismissProgressDialog();
                ex.printStackTrace();
                AppUtils.showToast(this, ex.getMessage());
            }
        }
    }

    /**
     * Rebuilds both photo rows from the attachment list. The first child of each container is kept
     * and the rest removed, so a row holding four views drops three. Previews are added normal
     * first, then return documents, and each click passes the combined list and the preview's
     * index in it. An exception is only printed, leaving the rows as far as they got.
     */
    private void addPhotoToContainer(List<PacJobAttach> photoAttachList) {
        try {
            if (photoContainer.getChildCount() > 1) {
                photoContainer.removeViews(1, photoContainer.getChildCount() - 1);
            }
            if (photoReturnDocContainer.getChildCount() > 1) {
                photoReturnDocContainer.removeViews(1, photoReturnDocContainer.getChildCount() - 1);
            }
            if (BeanUtils.isNotEmpty(photoAttachList)) {
                // Each preview is a 72dp square with 5dp margins on all sides, converted to pixels
                // for this screen.
                int size = AppUtils.convertDpToPixel(this, 72f);
                int margin = AppUtils.convertDpToPixel(this, 5f);
                // One LayoutParams object is shared by every preview, so changing it for one
                // changes all of them.
                FlexboxLayout.LayoutParams imageLayout = new FlexboxLayout.LayoutParams(size, size);
                imageLayout.leftMargin = margin;
                imageLayout.rightMargin = margin;
                imageLayout.topMargin = margin;
                imageLayout.bottomMargin = margin;


                // CREATE SORT BY CHECK IN (NORMAL GO ON) UNION (CHECK IN RETURN DOC)
                //*******************************************************
                List<PacJobAttach> sortedList = DataUtils.filterPacJobAttachByType(photoAttachList, PacJobAttachType.NORMAL);
                sortedList.addAll(DataUtils.filterPacJobAttachByType(photoAttachList, PacJobAttachType.RETURN_DOC));
                //*******************************************************


                for (int i = 0; i < sortedList.size(); i++) {
                    PacJobAttach attach = sortedList.get(i);
                    ImageView imagePreview = new ImageView(this);
                    imagePreview.setBackground(getResources().getDrawable(R.drawable.button_theme_inverse));
                    imagePreview.setPadding(5, 5, 5, 5);
                    imagePreview.setLayoutParams(imageLayout);
                    imagePreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    // Long press offers save and, when allowed, delete for this attachment.
                    imagePreview.setOnLongClickListener(new OnLongClickJobAttachListener(attach, imagePreview));
                    imagePreview.setOnClickListener(new OnClickPacJobAttachListener(sortedList, i, PacJobAttachType.getType(attach.getType())));

                    String url = DataUtils.generatePacJobAttachURL(attach);

                    // the listener records photos that failed to load
                    Glide.with(getApplicationContext())
                            .load(url)
                            .apply(glideRequestOptions)
                            .listener(new GlideRequestListener(attach.getAttachId()))
                            .into(imagePreview);

                    // Attachments marked RETURN_DOC go in the return-document row; any other type
                    // goes in the normal row.
                    if (attach.getType() == PacJobAttachType.RETURN_DOC.getValue()) {
                        photoReturnDocContainer.addView(imagePreview);
                    } else {
                        photoContainer.addView(imagePreview);
                    }


                }

                // Layout is requested once, after all previews are added.
                photoContainer.requestLayout();
                photoReturnDocContainer.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the receiver name after signing. An empty name shows an alert and keeps the dialog
     * open; a saved name redraws the job, closes the dialog and offers to close the job at once.
     * Request errors leave the name dialog open so the user can retry.
     */
    private void inputReceiverName(final int pacId, final int pacJobZoneId) {
        new InputReceiverNameDialog(PacJobDetailActivity.this, true, new InputReceiverNameDialog.InputReceiverNameCallback() {
            @Override
            public void onConfirmed(final InputReceiverNameDialog dialog, String receiverName) {
                if (!TextUtils.isEmpty(receiverName)) {

                    if (DialogUtils.isAlertOrConfirmDialogShowing()) {
                        DialogUtils.dismissProgressDialog();
                    }

                    // Shown before the update request; each of its callbacks dismisses it.
                    DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.saving), false);

                    ApiRequester.Request(ApiRequester.getService().updatePacJobReceiverName(
                            pacId,
                            pacJobZoneId,
                            receiverName
                    ), PacJob.class, new ResponseAsyncListener<PacJob>() {
                        @Override
                        public void OnSuccess(PacJob response) {
                            DialogUtils.dismissProgressDialog();
                            displayData(response);

                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            showForceCloseJobDialog();

                        }

                        @Override
                        public void OnError(String message) {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                        }

                        @Override
                        public void OnFailure(String message, Throwable t) {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                        }
                    });

                } else {
                    DialogUtils.showAlertDialog(
                            PacJobDetailActivity.this, null,
                            getString(R.string.alert_please_input_receiver_name)
                    );
                }
            }
        }).show();
    }


    //Refresh the photo containers after adding/deleting a photo
    public void updatePacJobAttachList(List<PacJobAttach> updatedList) {
        // A null or empty list becomes a new empty list, so the job holds a list and
        // addPhotoToContainer clears both rows; pacJob must already be set.
        List<PacJobAttach> list;
        if (BeanUtils.isEmpty(updatedList)) {
            list = new ArrayList<>();
        } else {
            list = updatedList;
        }

        pacJob.setPacjobAttach(list);

        addPhotoToContainer(pacJob.getPacjobAttach());
    }

    /**
     * Uses the remarks cached by onResponseGetPacJobRejectRemarkList when present, and requests
     * them from the server when the cache is empty or reading it throws. A cached string that
     * parses to an empty list neither updates the list nor triggers a request.
     */
    private void loadPacJobRejectRemarkList() {

        try {
            String pacJobRejectRemarkListJson = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.PACJOB_REJECT_REMARK_LIST");
            if (!TextUtils.isEmpty(pacJobRejectRemarkListJson)) {

                List<PacJobRejectRemark> rejectRemarkList = JsonUtils.fromJsonToObjectList(PacJobDetailActivity.this, pacJobRejectRemarkListJson, PacJobRejectRemark.class);

                if (rejectRemarkList != null && rejectRemarkList.size() > 0) {
                    if (pacJobRejectRemarkList != null) {
                        pacJobRejectRemarkList.clear();
                        pacJobRejectRemarkList.addAll(rejectRemarkList);
                    } else {
                        pacJobRejectRemarkList = rejectRemarkList;
                    }
                    if (pacJobButtonManager != null) {
                        pacJobButtonManager.setPacJobRejectRemarkList(pacJobRejectRemarkList);
                    }
                }
            } else {
                reqPacJobRejectRemark();
            }
        } catch (Exception e) {
            e.printStackTrace();

            Crashlytics.logException(e);

            reqPacJobRejectRemark();
        }

    }

    /**
     * Results arrive in onResponseGetPacJobRejectRemarkList, which updates the list and refreshes
     * the cache.
     */
    private void reqPacJobRejectRemark() {
        ApiRequester.RequestList(
                ApiRequester.getService().getRejectRemarkList(),
                PacJobRejectRemark.class, onResponseGetPacJobRejectRemarkList
        );
    }

    /**
     * Offers to close the job after the receiver name is saved. Confirming checks out the job with
     * the current location code; success goes through onJobClosedSuccess, and the error messages
     * LOG_NOT_FOUND or OBJECT_NOT_FOUND, in any letter case, open the mileage dialog whose
     * callback retries the close with a mileage.
     */
    private void showForceCloseJobDialog() {
        DialogUtils.showConfirmDialog(this, getString(R.string.alert_please_close_job_for_finished),
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {

                        DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.closing_job), false);

                        String gpsCode = BaseActivity.getLocationTracker().getLocation();
                        ApiRequester.Request(ApiRequester.getService().checkoutJob(pacJob.getPacId(), gpsCode), PacJob.class, new ResponseAsyncListener<PacJob>() {
                            @Override
                            public void OnSuccess(PacJob response) {
                                DialogUtils.dismissProgressDialog();

                                if (onJobClosedSuccess != null) {
                                    onJobClosedSuccess.jobClosed(response);
                                }
                            }

                            @Override
                            public void OnError(String message) {
                                DialogUtils.dismissProgressDialog();

                                // without a log sheet or vehicle mileage, ask for the mileage
                                if (message != null && (message.equalsIgnoreCase("LOG_NOT_FOUND")
                                        || (message.equalsIgnoreCase("OBJECT_NOT_FOUND")))) {
                                    new InputMileageDialog(PacJobDetailActivity.this, inputCloseJobMileageCallback).show();
                                } else {
                                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                                }

                            }

                            @Override
                            public void OnFailure(String message, Throwable t) {
                                DialogUtils.dismissProgressDialog();
                                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                            }
                        });

                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.title_pacjob_close),
                getString(R.string.cancel)
        );
    }


    /*
     * Uploads the signature returned by the signature screen
     */
    public void processSignatureDataFromActivityResult(Bundle extras) {
        // Needs the updated job in the extras; without it nothing is uploaded and no message is
        // shown.
        if (extras != null && !extras.isEmpty() && extras.getParcelable("PACJOB") != null) {

            PacJob pj = Parcels.unwrap(extras.getParcelable("PACJOB"));
            PacJobStatusCode statusCode = DataUtils.getPacJobStatusCode(pj);

            // An empty path skips the upload silently.
            String savePath = extras.getString("SignatureDialog.SIGNATURE_FILE_PATH");

            if (!TextUtils.isEmpty(savePath)) {
                try {
                    File file = FilesUtils.getFile(savePath);
                    Bitmap signatureBitmap = ImageUtils.getBitmapFromFilePath(this, file);
                    Bitmap resizeBitmap = ImageUtils.scaleDownBitmap(this, signatureBitmap, 90);

                    // The temporary signature file is deleted once read, even when scaling returns
                    // null, so the bitmap in memory is the only copy left.
                    file.delete();

                    if (resizeBitmap != null) {

                        // upload
                        if (pj.isMultiDest() && statusCode != PacJobStatusCode.WAIT_CONFIRM) {
                            // Multi-destination jobs past WAIT_CONFIRM sign per zone and need the
                            // zone from the extras; without it nothing is uploaded. Other jobs
                            // upload one signature for the whole job.
                            PacJobZone zone = Parcels.unwrap(extras.getParcelable("PACJOB_ZONE"));

                            if (BeanUtils.isNotEmpty(zone)) {
                                new UploadSignatureAsyncTask(
                                        PacJobDetailActivity.this,
                                        pj,
                                        zone,
                                        resizeBitmap,
                                        onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            new UploadSignatureAsyncTask(
                                    PacJobDetailActivity.this,
                                    pj,
                                    resizeBitmap,
                                    onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), e.getMessage());
                }
            }
        }
    }

    /**
     * Fetches the stored signature path for one job and signature type, then shows the image at
     * the server address followed by that path; an empty path shows an error alert.
     */
    private class OnClickSignatureTimeListeners extends OnOneClickListener {

        private SignatureType signatureType;
        private int pacId;

        public OnClickSignatureTimeListeners(int pacId, SignatureType signatureType) {
            this.signatureType = signatureType;
            this.pacId = pacId;
        }

        @Override
        public void onOneClick(View v) {
            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);

            ApiRequester.Request(ApiRequester.getService().getSignaturePath(pacId, signatureType.getType()), SignaturePath.class, new ResponseAsyncListener<SignaturePath>() {
                @Override
                public void OnSuccess(SignaturePath response) {
                    DialogUtils.dismissProgressDialog();

                    if (BeanUtils.isNotNull(response) && !TextUtils.isEmpty(response.getPath())) {
                        String fullpath = HttpManager.getInstance().getServer() + response.getPath();

                        new ViewImageDialog(PacJobDetailActivity.this, fullpath).show();

                    } else {
                        DialogUtils.showAlertDialog(
                                PacJobDetailActivity.this,
                                getString(R.string.title_error),
                                getString(R.string.error_cannot_get_image_please_try_again)
                        );
                    }
                }

                @Override
                public void OnError(String message) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                }

                @Override
                public void OnFailure(String message, Throwable t) {
                    DialogUtils.dismissProgressDialog();
                    DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);

                }
            });
        }
    }

    /**
     * Built once per preview when the photo rows are drawn, so its menu reflects the user role and
     * status at that time; item 0 saves and item 1, when present, deletes.
     */
    private class OnLongClickJobAttachListener implements View.OnLongClickListener {

        List<String> items = new ArrayList<>();
        private DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The index matches the order in which the constructor added the items.
                switch (which) {
                    case 0:
                        if (BeanUtils.isNotEmpty(pacJobAttach) && BeanUtils.isNotEmpty(imageView)) {
                            try {
                                // CHECK FOR GLIDE ERROR (BY listener / onLoadFailed)
                                if (BeanUtils.isNotEmpty(photoErrorId.get(pacJobAttach.getAttachId())) && photoErrorId.get(pacJobAttach.getAttachId())) {
                                    AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.error_cannot_save_picture_please_try_again));
                                    return;
                                }
                                // A drawable that is not a BitmapDrawable throws here and is
                                // caught below, which shows the save-failed toast.
                                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                DataUtils.downloadPhoto(PacJobDetailActivity.this, bitmap, Bitmap.CompressFormat.JPEG, new ImageUtils.OnImageGeneratedListeners() {
                                    @Override
                                    public void onImageGenerated(String path) {
                                        AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.info_picture_saved));
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.error_cannot_save_picture_please_try_again));
                            }

                        }
                        break;
                    case 1:
                        if (BeanUtils.isNotEmpty(pacJobAttach)) {

                            DialogUtils.showConfirmDialog(
                                    PacJobDetailActivity.this,
                                    getString(R.string.confirm_delete_photo),
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, final int which) {
                                            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.deleting), false);
                                            // After deletion the server returns the job, and its
                                            // remaining attachments rebuild both photo rows; the
                                            // rest of the screen is not redrawn.
                                            ApiRequester.Request(
                                                    ApiRequester.getService().deletePacJobPhoto(pacJobAttach.getPacId(), pacJobAttach.getAttachId()),
                                                    PacJob.class, new ResponseAsyncListener<PacJob>() {
                                                        @Override
                                                        public void OnSuccess(PacJob response) {
                                                            DialogUtils.dismissProgressDialog();

                                                            try {

                                                                updatePacJobAttachList(response.getPacjobAttach());


                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), e.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void OnError(String message) {
                                                            DialogUtils.dismissProgressDialog();
                                                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                                                        }

                                                        @Override
                                                        public void OnFailure(String message, Throwable t) {
                                                            DialogUtils.dismissProgressDialog();
                                                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                                                        }
                                                    });
                                        }
                                    },
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    },
                                    getString(R.string.confirm),
                                    getString(R.string.cancel)
                            );
                        }
                        break;
                }
            }
        };
        private PacJobAttach pacJobAttach;
        private ImageView imageView;
        private AlertDialog choiceDialog;


        public OnLongClickJobAttachListener(PacJobAttach attach, ImageView imageView) {
            this.pacJobAttach = attach;
            this.imageView = imageView;

            items.add(getString(R.string.title_save_picture));
            // Delete is offered only to drivers or shipping users while the status is known and
            // not finished, closed or cancelled.
            if ((UserManager.getInstance().isDriver() || userManager.isShipping())
                    && (BeanUtils.isNotNull(pacJobStatusCode)
                    && !(pacJobStatusCode == PacJobStatusCode.FINISHED
                    || pacJobStatusCode == PacJobStatusCode.CLOSED || pacJobStatusCode == PacJobStatusCode.CANCELLED))) {
                items.add(getString(R.string.delete));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(PacJobDetailActivity.this, R.style.AppAlertDialog);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(PacJobDetailActivity.this, android.R.layout.simple_list_item_1, items);
            builder.setAdapter(adapter, onItemClickListener);
            choiceDialog = builder.create();
        }


        @Override
        public boolean onLongClick(View v) {
            choiceDialog.show();
            // Returning true consumes the long press, so the normal click that opens the slider
            // does not also fire.
            return true;
        }
    }

    /**
     * Opens the photo slider at the tapped preview, passing the combined attachment list, the
     * position, the type filter and the status name; a deletion in the slider rebuilds the photo
     * rows.
     */
    private class OnClickPacJobAttachListener extends OnOneClickListener {

        private List<PacJobAttach> pacJobAttachList = new ArrayList<>();
        private int position = 0;
        private PacJobAttachType attachType;

        private PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener onDeletePacJobAttachListener =
                new PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener() {
                    @Override
                    public void onDeleted(PacJob pj) {
                        updatePacJobAttachList(pj.getPacjobAttach());
                    }
                };


        public OnClickPacJobAttachListener(List<PacJobAttach> list, int position, PacJobAttachType pacJobAttachType) {
            this.pacJobAttachList = list;
            this.position = position;
            this.attachType = pacJobAttachType;
        }

        @Override
        public void onOneClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB_ATTACH_LIST", Parcels.wrap(pacJobAttachList));
            bundle.putInt("PACJOB_ATTACH_POSITION", position);
            // A null type falls back to NORMAL.
            bundle.putInt("PACJOB_ATTACH_TYPE_FILTER",
                    (attachType == null ? PacJobAttachType.NORMAL : attachType).getValue()
            );
            // name() needs a status, which displayData assigns before it creates the previews that
            // hold this listener.
            bundle.putString("PACJOB_STATUS_CODE", pacJobStatusCode.name());

            FragmentTransaction transaction = PacJobDetailActivity.this.getSupportFragmentManager().beginTransaction();
            PacJobAttachSliderDialogFragment pacJobAttachSliderDialogFragment = PacJobAttachSliderDialogFragment.newInstance();
            pacJobAttachSliderDialogFragment.setArguments(bundle);
            pacJobAttachSliderDialogFragment.setOnDeletePacJobAttachListener(onDeletePacJobAttachListener);
            pacJobAttachSliderDialogFragment.show(transaction, "PACJOB_ATTACH_SLIDER");
        }
    }

    /**
     * Opens the map app at a position string taken from the job or its last address.
     */
    class OnClickGotoVehicleLocation extends OnOneClickListener {
        String location;

        public OnClickGotoVehicleLocation(String location) {
            this.location = location;
        }

        @Override
        public void onOneClick(View v) {
            GoogleMapManager.launchGoogleMapAppWithLocation(PacJobDetailActivity.this, location);
        }
    }


    /**
     * Keeps the job and zone the menu was built for; displayData replaces it on each redraw, and
     * changes made from the menu come back through the given listener.
     */
    class OnClickPacJobZoneMenu extends OnOneClickListener {
        private PacJob pacJob;
        private PacJobZone pacJobZone;
        private OnPacJobDataChangedListener onPacJobDataChangedListener;


        public OnClickPacJobZoneMenu(PacJob pacJob, PacJobZone pacJobZone, OnPacJobDataChangedListener onPacJobDataChangedListener) {
            this.pacJob = pacJob;
            this.pacJobZone = pacJobZone;
            this.onPacJobDataChangedListener = onPacJobDataChangedListener;
        }

        @Override
        public void onOneClick(View v) {
            PacJobZoneMenuManager menuManager = new PacJobZoneMenuManager(PacJobDetailActivity.this, this.pacJob, this.pacJobZone);
            menuManager.setOnPacJobDataChangedListener(this.onPacJobDataChangedListener);
            menuManager.showMenuList();
        }
    }

    /**
     * Marks attachments whose preview failed in photoErrorId.
     */
    class GlideRequestListener implements RequestListener<Drawable> {
        private int attachId;

        public GlideRequestListener(int attachId) {
            this.attachId = attachId;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            photoErrorId.put(attachId, true);
            // Returning false lets Glide continue its normal failure handling, so the error
            // drawable from glideRequestOptions is shown.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false lets Glide place the loaded image in the view as usual.
            return false;
        }
    }
}
