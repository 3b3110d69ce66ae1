/*
 * Handles a tap on a cover choice in the edit panel: the tapped cover's Integer tag becomes the
 * selected index, every choice's hint dot and selected flag are reset to match, and the chosen
 * image is copied onto the main cover. In list mode the change is also reported and the list
 * redrawn.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.ViewGroup;

import com.fenlevel.swreader.R;

class PageSelectClickListener implements View.OnClickListener {
        final ShelfEditPanel owner;

        PageSelectClickListener(ShelfEditPanel panel) {
            owner = panel;
        }

        public void onClick(View v) {
            BookShelfImageView tappedCover = (BookShelfImageView) v;
            owner.selectedIndex = (Integer) tappedCover.getTag();
            int len = owner.coverContainer.getChildCount();
            for (int i = 0; i < len; i++) {
                BookShelfImageView cover = (BookShelfImageView) ((ViewGroup) owner.coverContainer.getChildAt(i)).getChildAt(0);
                owner.hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_normal);
                owner.hintLayout.getChildAt(i).setVisibility(View.GONE);

                // Hidden covers keep their hint hidden; with four covers, the last one hidden and
                // tag 2, hints 0 to 2 show and hint 2 is marked selected.
                if (cover.getVisibility() != View.GONE) {
                    owner.hintLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    if (owner.selectedIndex == i) {
                        owner.hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_selected);
                        cover.setSelected(true);
                        ((BookShelfImageView) owner.bookView.findViewById(R.id.shelf_cover)).setImageDrawable(cover.getDrawable());
                        ((BookShelfImageView) owner.bookView.findViewById(R.id.shelf_cover)).setTextShow(i > 0);
                        owner.bookView.findViewById(R.id.shelf_cover).invalidate();
                    } else {
                        cover.setSelected(false);
                    }

                    cover.invalidate();
                }
            }

            owner.hintLayout.invalidate();
            if (owner.activity.isListMode()) {
                owner.notifyCoverChanged();
                owner.activity.mListAdapter.notifyDataSetChanged();
            }
        }
    }
