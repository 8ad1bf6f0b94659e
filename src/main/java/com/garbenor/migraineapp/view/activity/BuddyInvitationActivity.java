/*
 * An activity that sets no layout of its own: onCreate only asks SendBirdBranchIODialogUtil to
 * share a buddy invitation link, passing itself as the context.
 */
package com.garbenor.migraineapp.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garbenor.migraineapp.util.SendBirdBranchIODialogUtil;

public class BuddyInvitationActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SendBirdBranchIODialogUtil.shareBuddyInvitationLink(this);
  }
}
