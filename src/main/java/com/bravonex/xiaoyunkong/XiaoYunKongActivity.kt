/*
 * Lets a user list, add, edit and delete integer entries in the preferences file from
 * PreferenceHolder. The save handler checks the two text fields and writes an Int. The adapter
 * re-reads the file on every bind and count, so each write is followed by notifyDataSetChanged.
 * Row buttons remove their key or copy it back into the fields, where saving again overwrites the
 * entry.
 */
package com.bravonex.xiaoyunkong

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.bravonex.baselib.R

class XiaoYunKongActivity : AppCompatActivity() {

    /**
     * Resolved lazily on first use, which only happens once onCreate has run and the activity can
     * serve as a Context.
     */
    val preference: SharedPreferences by lazy {
        PreferenceHolder.getPreferences(this)
    }

    /**
     * Natural string order, with compareValues putting null first; the adapter maps positions
     * through it, e.g. keys {"b", "a"} put "a" at position 0.
     */
    class KeyComparator: Comparator<String> {
        override fun compare(o1: String?, o2: String?) = compareValues(o1, o2)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var boundPosition = -1

        val keyView: TextView = itemView.findViewById(R.id.key)
        val valueView: TextView = itemView.findViewById(R.id.value)

        val deleteButton: Button = itemView.findViewById(R.id.delete)
        val modifyButton: Button = itemView.findViewById(R.id.modify)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xiaoyunkong)

        setupSaveButton()
        setupRecyclerView()
    }

    private fun setupSaveButton() {

        findViewById<Button>(R.id.button)
            .setOnClickListener {
                val key = findViewById<TextInputEditText>(R.id.new_key)
                val value = findViewById<TextInputEditText>(R.id.new_value)

                // Empty key and empty value are rejected separately, each with a toast and an
                // error on its own layout, and nothing is saved.
                if (TextUtils.isEmpty(key.text.toString())) {
                    Toast.makeText(this, "沒輸入KEY值", Toast.LENGTH_LONG).show()
                    findViewById<TextInputLayout>(R.id.new_key_layout).error = "沒輸入KEY值"
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(value.text.toString())) {
                    Toast.makeText(this, "沒輸入VALUE值", Toast.LENGTH_LONG).show()
                    findViewById<TextInputLayout>(R.id.new_value_layout).error = "沒輸入VALUE值"
                    return@setOnClickListener
                }


                val k = findViewById<TextInputEditText>(R.id.new_key).text.toString()
                val v = findViewById<TextInputEditText>(R.id.new_value).text.toString()
                // toInt fails on decimals and on numbers outside Int range, e.g. "12" stores 12
                // but "1.5" reaches the catch, shows a toast and writes nothing.
                try {
                    val ii = v.toInt()
                    preference.edit().putInt(k, ii).apply()
                    // apply updates the in-memory copy at once and disk later, so the redraw
                    // already sees the new entry.
                    findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                } catch (ex: Exception) {
                    Toast.makeText(this, "VALUE值錯誤", Toast.LENGTH_LONG).show()
                }
            }
    }

    private fun setupRecyclerView() {

        findViewById<RecyclerView>(R.id.list)
            .layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.list).adapter =
            object : RecyclerView.Adapter<ViewHolder>() {
                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    // Every bind re-sorts all keys, so position must index the same order and
                    // count that getItemCount reports; a missing key reads as 0.
                    val key = preference.all.keys.sortedWith(KeyComparator()).get(position)
                    val value = preference.getInt(key, 0)

                    holder.apply {
                        this.boundPosition = position

                        keyView.text = key
                        valueView.text = value.toString()

                        // Both listeners capture the key and value from this bind; a delete
                        // redraws the whole list, not one row.
                        deleteButton.setOnClickListener {
                            preference.edit().remove(key).apply()
                            findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
                        }
                        modifyButton.setOnClickListener {
                            // Clears errors left by an earlier failed save before filling the
                            // fields; nothing is written until save is pressed.
                            findViewById<TextInputLayout>(R.id.new_key_layout).error = ""
                            findViewById<TextInputLayout>(R.id.new_value_layout).error = ""
                            findViewById<TextInputEditText>(R.id.new_key).setText(key)
                            findViewById<TextInputEditText>(R.id.new_value).setText(value.toString())
                        }

                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
                    return ViewHolder(
                        LayoutInflater.from(this@XiaoYunKongActivity).inflate(
                            R.layout.item_key_value,
                            parent,
                            false
                        )
                    )
                }

                override fun getItemCount(): Int {
                    // Counts every entry in the file, matching the key list sorted in
                    // onBindViewHolder.
                    return preference.all?.size ?: 0
                }
            }
    }

}
