package dev.ttx.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dev.ttx.R;
import dev.ttx.api.ApiRequester;
import dev.ttx.api.DataUtils;
import dev.ttx.api.listener.ResponseAsyncListener;
import dev.ttx.api.model.PacJob;
import dev.ttx.api.model.PacJobAttach;
import dev.ttx.common.listeners.OnOneClickListener;
import dev.ttx.common.util.DialogUtils;
import dev.ttx.data.PacJobAttachType;
import dev.ttx.data.PacJobStatusCode;
import dev.ttx.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Full-screen pager of a job's photos. Arguments: "PACJOB_ATTACH_LIST" (Parcels List<PacJobAttach>),
 * "PACJOB_ATTACH_POSITION" (index of the tapped photo in that list), "PACJOB_ATTACH_TYPE_FILTER"
 * (PacJobAttachType value: only photos of that type are paged) and "PACJOB_STATUS_CODE" (job
 * status name). Drivers and shipping users can delete the shown photo while the job is not
 * FINISHED, CLOSED or CANCELLED; the job the server returns goes to OnDeletePacJobAttachListener.
 */
public class PacJobAttachSliderDialogFragment extends DialogFragment {

    public interface OnDeletePacJobAttachListener {
        void onDeleted(PacJob pj);
    }

    private OnDeletePacJobAttachListener onDeletePacJobAttachListener;
    private List<PacJobAttach> attachList = new ArrayList<>();
    private ViewPager viewPager;
    private TextView sliderCounter;

    public static PacJobAttachSliderDialogFragment newInstance() {
        return new PacJobAttachSliderDialogFragment();
    }

    public void setOnDeletePacJobAttachListener(OnDeletePacJobAttachListener onDeletePacJobAttachListener) {
        this.onDeletePacJobAttachListener = onDeletePacJobAttachListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pac_job_attach_slider, container, false);
        sliderCounter = view.findViewById(R.id.sliderCounter);
        viewPager = view.findViewById(R.id.sliderViewPager);
        View btnDelete = view.findViewById(R.id.btnSliderDelete);

        int startIndex = 0;
        String statusName = null;
        Bundle args = getArguments();
        if (args != null) {
            List<PacJobAttach> list = Parcels.unwrap(args.getParcelable("PACJOB_ATTACH_LIST"));
            int position = args.getInt("PACJOB_ATTACH_POSITION", 0);
            PacJobAttachType type = PacJobAttachType.getType(args.getInt("PACJOB_ATTACH_TYPE_FILTER", PacJobAttachType.NORMAL.getValue()));
            statusName = args.getString("PACJOB_STATUS_CODE");

            // The position indexes the unfiltered list; the pager opens on that same photo.
            PacJobAttach tapped = list != null && position >= 0 && position < list.size() ? list.get(position) : null;
            attachList = DataUtils.filterPacJobAttachByType(list, type == null ? PacJobAttachType.NORMAL : type);
            startIndex = Math.max(0, attachList.indexOf(tapped));
        }

        viewPager.setAdapter(new AttachPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCounter();
            }
        });
        viewPager.setCurrentItem(startIndex, false);
        updateCounter();

        btnDelete.setVisibility(canDelete(statusName) ? View.VISIBLE : View.GONE);
        btnDelete.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                confirmDelete();
            }
        });
        view.findViewById(R.id.btnSliderClose).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private boolean canDelete(String statusName) {
        PacJobStatusCode status = null;
        try {
            status = statusName != null ? PacJobStatusCode.valueOf(statusName) : null;
        } catch (IllegalArgumentException ignored) {
        }
        UserManager userManager = UserManager.getInstance();
        return (userManager.isDriver() || userManager.isShipping())
                && status != null
                && status != PacJobStatusCode.FINISHED
                && status != PacJobStatusCode.CLOSED
                && status != PacJobStatusCode.CANCELLED;
    }

    private void updateCounter() {
        sliderCounter.setText(attachList.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + attachList.size());
    }

    private void confirmDelete() {
        if (attachList.isEmpty()) {
            return;
        }
        final PacJobAttach attach = attachList.get(viewPager.getCurrentItem());
        DialogUtils.showConfirmDialog(
                getActivity(),
                getString(R.string.confirm_delete_photo),
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        deletePhoto(attach);
                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(R.string.confirm),
                getString(R.string.cancel));
    }

    /** On success reports the returned job and closes the slider. */
    private void deletePhoto(PacJobAttach attach) {
        final Activity activity = getActivity();
        DialogUtils.showProgressDialog(activity, null, getString(R.string.deleting), false);
        ApiRequester.Request(ApiRequester.getService().deletePacJobPhoto(attach.getPacId(), attach.getAttachId()),
                PacJob.class, new ResponseAsyncListener<PacJob>() {
                    @Override
                    public void OnSuccess(PacJob response) {
                        DialogUtils.dismissProgressDialog();
                        if (response != null && onDeletePacJobAttachListener != null) {
                            onDeletePacJobAttachListener.onDeleted(response);
                        }
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void OnError(String message) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), message);
                    }

                    @Override
                    public void OnFailure(String message, Throwable t) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), message);
                    }
                });
    }

    private class AttachPagerAdapter extends PagerAdapter {

        private final RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);

        @Override
        public int getCount() {
            return attachList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(container.getContext().getApplicationContext())
                    .load(DataUtils.generatePacJobAttachURL(attachList.get(position)))
                    .apply(requestOptions)
                    .into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
