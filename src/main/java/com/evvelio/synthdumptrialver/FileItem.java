package com.evvelio.synthdumptrialver;

import java.io.File;

/**
 * Row model wrapping a File. equals is not overridden, so equality is identity.
 */
public class FileItem {
    /**
     * File(java) 오브젝트
     */
    public java.io.File file;
    /**
     * true면 파일명 대신 '...'을 보여준다.
     */
    boolean isPlaceholder = false;

    /**
     * 파라미터가 하나인 경우의 생성자 (일반적인 파일, 폴더)
     * @param _file java.io.File 변수
     */
    FileItem(java.io.File _file) {
        file = _file;
    }

    /**
     * 파라미터가 두개인 경우의 생성자
     * @param _file java.io.File 변수
     * @param specialItem true면 '...'를 만든다
     */
    FileItem(java.io.File _file, boolean specialItem) {
        file = _file;
        isPlaceholder = specialItem;
    }


    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public String getFileName() {
        return file.getName();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    /**
     * ListView에서 사용되는 string 값이다.
     * 파일명을 반환한다.
     * @return "/root/path/abc.txt"이면 "abc.txt"가 반환된다.
     */
    @Override
    public String toString() {
        // A placeholder shows "..."; otherwise the bare name, which the copy action writes to the
        // clipboard and paste resolves again.
        if (isPlaceholder) {
            return "...";
        } else if (this.isFolder()) {
            return file.getName();
        } else {
            return file.getName();
        }
    }
}
