/*
 * Checks whether the signed-in user already has a car under users/<uid>/myCars/<mac> in Firebase
 * Realtime Database, and records it there. isCarAlreadyReg stores the MAC and reads that node
 * once. It then reports through the listener: 1 if the node holds no value, 2 if it does, and 3 if
 * the read is cancelled or no user is signed in. saveCarDataInDB then writes a server timestamp at
 * the same path.
 */
package com.elsatec.maximus.networkCalls;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class SaveCarDataCall {

    private Context context;
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    private SaveCarDataResponseListener saveCarDataResponseListener;
    /**
     * Set only by isCarAlreadyReg, which saveCarDataInDB depends on, so that check must run
     * first.
     */
    private String mac;

    /**
     * The current user is captured here, but both methods fetch it again, so a sign-in or sign-out
     * after construction is respected.
     */
    public SaveCarDataCall(Context context, SaveCarDataResponseListener saveCarDataResponseListener) {
        this.context = context;
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("users");
        this.saveCarDataResponseListener = saveCarDataResponseListener;
    }

    /**
     * With no signed-in user nothing is written and the listener is not called. The write's
     * success or failure is not reported either way.
     */
    public void saveCarDataInDB(){
        firebaseUser = firebaseAuth.getCurrentUser();
        if(firebaseUser != null) {
            String userId = firebaseUser.getUid();
            // The Firebase server resolves ServerValue.TIMESTAMP to its own time in milliseconds,
            // so the stored value does not depend on the phone clock.
            databaseReference.child(userId).child("myCars")
                    .child(mac).setValue(ServerValue.TIMESTAMP);
        }
    }

    public void isCarAlreadyReg(String macId){
        mac = macId;
        firebaseUser = firebaseAuth.getCurrentUser();
        if(firebaseUser != null) {
            String userId = firebaseUser.getUid();
            DatabaseReference reference = firebaseDatabase.getReference("users/" + userId + "/myCars/" + macId);
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing node reads as null, so an absent car gives 1, and any stored
                    // value, such as an earlier timestamp, gives 2.
                    if(dataSnapshot.getValue()==null){
                        saveCarDataResponseListener.saveCarResponse(1);
                    }else {
                        saveCarDataResponseListener.saveCarResponse(2);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    saveCarDataResponseListener.saveCarResponse(3);
                }
            });
        }else {
            saveCarDataResponseListener.saveCarResponse(3);
        }

    }
}
