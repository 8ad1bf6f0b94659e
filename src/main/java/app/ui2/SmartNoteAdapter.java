/*
 * Lists SmartNote entries as text rows and reports a tapped note to the listener given at
 * construction. setNotes can swap the whole note list and redraws every row. onBindViewHolder
 * passes the note at a position and the listener to the holder, which sets the text and a click
 * handler that captures that note.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.view.model.SmartNote;

import java.util.List;

import app.resources.R;

public class SmartNoteAdapter extends RecyclerView.Adapter {

    /**
     * Replaced, not copied, by setNotes; getItemCount reads its size, so it must not be null.
     */
    private List<SmartNote> notes;
    private final Context context;
    private final OnNoteClickListener noteClickListener;

    public SmartNoteAdapter(Context context, List<SmartNote> notes, OnNoteClickListener listener) {
        this.context = context;
        this.notes = notes;
        this.noteClickListener = listener;
    }

    public void bindNote(NoteViewHolder holder, int position){
        holder.bind(notes.get(position), noteClickListener);
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context from the constructor rather than the parent's. The parent is
        // still passed so layout parameters apply without attaching.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_smart_note, parent, false);
        return new NoteViewHolder(view);
    }

    public void setNotes(List<SmartNote> newNotes) {
        this.notes = newNotes;
        // A full refresh: every visible row is rebound, since no per-row change is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindNote((NoteViewHolder) holder, position);
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        public NoteViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.note_text);
        }

        /**
         * Runs on every bind, so the click handler is replaced each time and refers to the note
         * now shown.
         */
        public void bind(SmartNote note, OnNoteClickListener listener) {
            textView.setText(note.getDisplayText());
            itemView.setOnClickListener(v -> listener.onNoteClick(note));
        }
    }

    /**
     * Receives the note a row was showing when it was tapped.
     */
    public interface OnNoteClickListener {
        void onNoteClick(SmartNote note);
    }
}
