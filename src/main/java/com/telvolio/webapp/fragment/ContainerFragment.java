/*
 * Hosts a stack of child web fragments: a root WebFragment shown under the tag "index", plus
 * further fragments that addFragment pushes on the back stack. Each back-stack change recomputes
 * the top fragment, registers or drops the children's event buses and then notifies the new top.
 * The container's own ContainerEventBus is registered in onCreate, released in onDestroyView and
 * registered again in onCreateView when the view is rebuilt.
 */
package com.telvolio.webapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvolio.kfxzluu.R;
import com.telvolio.webapp.eventbus.ContainerEventBus;
import com.telvolio.webapp.eventbus.WebFragmentHook;

import java.util.List;

public class ContainerFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    private View rootView;
    private FragmentManager childFragmentManager;
    public Fragment currentFragment;
    private WebFragment webFragment;
    private ContainerEventBus eventBus;

    public static ContainerFragment newInstance() {
        return new ContainerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childFragmentManager = getChildFragmentManager();
        childFragmentManager.addOnBackStackChangedListener(this);
        // The root fragment gets this container's arguments, so whatever the creator passed
        // reaches the first page.
        webFragment = WebFragment.newInstance();
        webFragment.setArguments(getArguments());
        currentFragment = webFragment;
        eventBus = new ContainerEventBus();
        eventBus.onCreateFragment(this);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventBus.onDestory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It is detached from its old parent
        // first, because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.container_fragment, container, false);
        }
        if (!eventBus.isRegist()) {
            eventBus.onCreateFragment(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the view is rebuilt, the child manager may still hold the root, so the root is
        // added only when no fragment tagged index exists.
        if (childFragmentManager.findFragmentByTag("index") == null) {
            showIndexFragment(webFragment);
        }
    }

    /**
     * 获取当前显示Fragment对象
     *
     * @return 当前显示的Fragment
     */
    public Fragment getCurrentFragment() {
        updateCurrentFragment();
        return currentFragment;
    }


    private void updateCurrentFragment() {
        // With more than one child, the last fragment in the manager's list is taken as the top;
        // with one child or none, it falls back to the root.
        if (childFragmentManager.getFragments().size() > 1) {
            currentFragment = childFragmentManager.getFragments().get(childFragmentManager.getFragments().size() - 1);
        } else {
            currentFragment = webFragment;
        }
    }

    private void refreshEventBus() {
        List<Fragment> fragments = childFragmentManager.getFragments();
        if (fragments.size() > 1) {
            for (int i = 0; i < fragments.size(); i++) {
                // The casts require every child to be a WebFragment whose bus is a
                // WebFragmentHook. While pages are pushed, each registered child bus is released;
                // once only the root is left, its bus is registered again.
                if (((WebFragmentHook) ((WebFragment) fragments.get(i)).getEventBus()).isResit()) {
                    ((WebFragment) fragments.get(i)).getEventBus().onDestory();
                }
            }
        } else {
            if (!((WebFragmentHook) ((WebFragment) currentFragment).getEventBus()).isResit()) {
                ((WebFragment) currentFragment).getEventBus().onCreateFragment(currentFragment);
            }
        }
    }


    /**
     * 添加Fragment，添加成功后返回栈中新增一个Fragment
     *
     * @param fragment 要添加的Fragment
     */
    public void addFragment(Fragment fragment) {
        // The fragment goes on the back stack so a back press pops it. commitAllowingStateLoss
        // lets the commit run even after state has been saved, but the change can then be lost on
        // restore.
        childFragmentManager.beginTransaction().add(R.id.container_layout, fragment, "add").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * 显示根Fragment
     *
     * @param fragment 根Fragment
     */
    private void showIndexFragment(Fragment fragment) {
        childFragmentManager.beginTransaction().add(R.id.container_layout, fragment, "index").commitAllowingStateLoss();
    }

    @Override
    public void onBackStackChanged() {
        updateCurrentFragment();
        refreshEventBus();
        ((WebFragment) currentFragment).onBackStackChanged();
    }
}
