/*
 * Hands each request to a new repository, so every call returns its own LiveData and nothing is
 * cached between calls.
 */
package com.drarorix.store.ui.activities.categoryLevel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.GetCategoryLvl2Response

class CategoryLevel2ViewModel : ViewModel() {

    fun getCategoryLevel2(id : String) : LiveData<GetCategoryLvl2Response> {
        val repository = CategoryLevel2Repository()
        return repository.getCategoryLevel2(id)
    }

}
