/*
 * Shows MainActivity's shared category list in a one-column grid, with a no-category message when
 * that list is empty. onCreateView inflates the layout, finds the list and the message and fills
 * them at once, so the screen shows whatever MainActivity.categories holds at that moment. The
 * parent activity is kept from attach until detach.
 */
package com.velrilio.jojoran;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.jojoran.adapter.CategoryAdapter;

public class CategoryFragment extends Fragment {

    FragmentActivity parentActivity;
    private RecyclerView categoryList;
    private AppCompatTextView emptyText;

    public CategoryFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
            // Kept only for the attached lifetime; onDetach clears it.
            this.parentActivity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        categoryList = view.findViewById(R.id.categoryList);
        emptyText = view.findViewById(R.id.no_category);

        // Safe to fill here because both views were just found on the freshly inflated layout, and
        // populateCategories dereferences them.
        populateCategories(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void populateCategories(Context context) {
        // Only the message's visibility depends on the count. The adapter is set in both branches,
        // so an empty list still gets an adapter with no items.
        if (MainActivity.categories.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        CategoryAdapter adapter = new CategoryAdapter(context, MainActivity.categories);
        categoryList.setAdapter(adapter);
        // A span count of 1 gives a single column, so the grid behaves like a vertical list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 1);
        categoryList.setLayoutManager(layoutManager);
    }
}
