package dhq.InterFace;

/**
 * Action kinds passed to DoActionStateCallBack, so one callback can serve every favorite
 * operation.
 */
public enum ActionStateEnum {
	addFavorite,//添加收藏夹
	editFavorite,//修改收藏夹信息
	deleteFavorite,//删除收藏夹
	openFolderByFavorite,//去收藏夹文件夹（收藏夹编辑模式）
	refreshListViewByFavorite,//在收藏夹中操作，包括拷贝
	folderSelected,//选择目录
}
