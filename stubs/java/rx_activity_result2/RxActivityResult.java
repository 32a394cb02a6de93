// Stand-in for rx_activity_result2.RxActivityResult (RxActivityResult 0.5, not served): on(activity).startIntent only.
// The activity is started for result from a headless support fragment, whose onActivityResult emits the Result.
package rx_activity_result2;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class RxActivityResult {
    public static Builder on(Activity activity) {
        // Only a FragmentActivity passes this cast, while the library accepts any Activity.
        return new Builder((FragmentActivity) activity);
    }

    public static class Builder {
        private final FragmentActivity activity;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Observable<Result> startIntent(Intent intent) {
            ResultFragment fragment = new ResultFragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
            fragment.startActivityForResult(intent, 1);
            return fragment.subject;
        }
    }

    /**
     * Not generic and without targetUI(), unlike the library's Result<T>.
     */
    public static class Result {
        private final int resultCode;
        private final Intent data;

        Result(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }

        public int resultCode() {
            return resultCode;
        }

        public Intent data() {
            return data;
        }
    }

    public static class ResultFragment extends Fragment {
        final PublishSubject<Result> subject = PublishSubject.create();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            subject.onNext(new Result(resultCode, data));
            subject.onComplete();
        }
    }
}
